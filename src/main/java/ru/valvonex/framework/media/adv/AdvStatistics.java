/*
 * Tracks which statistics events have already been sent for one ad, and sends each one-shot event
 * at most once. Callers drive it through tick with the current playback second. For video ads,
 * tick derives a percentage and fires the start, quartile, watched, five-second and pixel events.
 * onVideoCompletion and onVideoClose fire the 100 percent and close events. Each one-shot event
 * has its own flag, checked and set inside a synchronized method, so repeated or late calls don't
 * resend it. Audit URL arrays are cleaned by sendAudits and passed to the Presenter; single event
 * URLs go through StatisticsLayer.
 */
package ru.valvonex.framework.media.adv;

import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.IAdvStatistics;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.StatisticsLayer;
import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.RpcAdvContext;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.Value;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.L;

public class AdvStatistics extends BaseValue implements IAdvStatistics {
   /**
    * Exclusive upper bound for the random value written into the pixel URL, so rnd lies in
    * 0..999999.
    */
   private static final int ADRIVER_RANDOM_BASE = 1000000;
   private static final Random ADRIVER_RANDOM_GEN = new SecureRandom();
   private final IAdvDatabase.Factory mDatabaseFactory;
   /**
    * One-shot flags: each is set true the first time its event is sent, and no method here resets
    * it, so one instance covers a single showing of an ad.
    */
   @Value public volatile boolean IsAdvWatchedSent = false;
   @Value public volatile boolean IsStartSent = false;
   @Value public volatile boolean Is25PercentSent = false;
   @Value public volatile boolean Is50PercentSent = false;
   @Value public volatile boolean Is75PercentSent = false;
   @Value public volatile boolean Is100PercentSent = false;

   @Value public volatile boolean IsFinishSent = false;
   /**
    * Appended as the type parameter of each pixel URL and incremented after use, so successive
    * pixels carry type 0, 1, 2 and so on.
    */
   @Value public volatile int AdriverPixelEventsCounter = 0;
   @Value public volatile int SecCount = 0;
   @Value public volatile int LastSec = 0;


   public AdvStatistics(IAdvDatabase.Factory databaseFactory) {
      mDatabaseFactory = databaseFactory;
   }

   /**
    * For VIDEO ads with a positive duration, computes the whole percentage played and fires every
    * event whose threshold is met; the one-shot guards make repeated calls at the same second
    * harmless. MRAID ads are marked watched once mraidLoaded is set, through the statistics object
    * held by the ad itself. Other ad types, and video with a duration of zero or less, do nothing.
    */
   @Override
   public synchronized void tick(RpcContext rpcContext, VideoFull videoFull, int number, AdvBlock.Type type, Adv adv, int eventTime) {
      switch (adv.getType()) {
         case VIDEO:
            final int duration = adv.duration;

            if (duration > 0) {
               final int sec_to_mark = adv.sec_to_mark;
               final int percent_to_mark = adv.percent_to_mark;

               // The percentage is truncated, not rounded: eventTime 8 with duration 30 gives
               // 26.67, so percent is 26 and only the 25 percent event fires. Positions past the
               // duration give values above 100, which still meet every threshold.
               final int percent = (int) (((double) eventTime / (double) duration) * 100);

               if (BaseBuildConfiguration.logTicks) {
                  L.i("EventTime: ", eventTime, " Duration: ", duration, " SecToMark: ", sec_to_mark, " PercentToMark: ", percent_to_mark);
                  L.i("Current percent: ", percent);
               }

               // Start fires only at second 1, so if the first tick arrives at a later second, no
               // start event is sent. The quartile checks use >=, so a jump from 20 to 80 percent
               // sends all three in one call.
               if (eventTime == 1) sendAdvStart(type, adv);
               if (percent >= 25) send25Percent(adv);
               if (percent >= 50) send50Percent(adv);
               if (percent >= 75) send75Percent(adv);

               if (conditionToSendAdvWatched(sec_to_mark, eventTime, percent_to_mark, percent)) {
                  sendAdvWatched(rpcContext, videoFull, number, adv);
               }

               if (eventTime == 5 && !TextUtils.isEmpty(adv.fiveSecondPoint)) sendFiveSecondPoint(adv);
               // Pixels go out at second 0 and every fifth second. Unlike the one-shot events
               // there is no guard, so each such tick sends another pixel with the next counter
               // value.
               if (eventTime == 0 || eventTime % 5 == 0) sendAdriverPixel(adv);

               // SecCount grows only when eventTime differs from the last second seen, so repeated
               // ticks at one second count once.
               if (LastSec != eventTime) {
                  LastSec = eventTime;
                  ++SecCount;

                  onNewSec(SecCount, adv.rpcAdvContext);
               }
            }
            break;
         case MRAID:
            if (adv.mraidLoaded) {
               adv.advStatistics.sendAdvWatched(rpcContext, videoFull, number, adv);
            }
            break;
         default:
            break;
      }
   }

   /**
    * Watched fires when a second mark is set and reached (sec_to_mark 5, eventTime 5), when a
    * percent mark is set and reached (percent_to_mark 50, percent 50), or at second 1 when neither
    * mark is positive. With both marks set, whichever is reached first triggers it.
    */
   private boolean conditionToSendAdvWatched(int sec_to_mark, int eventTime, int percent_to_mark, int percent) {
      return (sec_to_mark > 0 && eventTime >= sec_to_mark)
              || ((sec_to_mark <= 0 && percent_to_mark <= 0) && eventTime == 1)
              || (percent_to_mark > 0 && percent >= percent_to_mark);
   }

   @Override
   public void onVideoCompletion(AdvBlock.Type type, Adv adv) {
      send100Percent(type, adv);
   }

   @Override
   public void onVideoClose(Adv adv) {
      sendAdvClose(adv);
   }

   private synchronized void onNewSec(int secondsCount, RpcAdvContext rpcAdvContext) {
   }

   @Override
   public synchronized void sendAdvStart(AdvBlock.Type type, Adv adv) {
      if (!IsStartSent) {
         IsStartSent = true;

         L.d("Video id: ", adv.id);
         L.dTag("<statistics>", "sending px_audits (adv.start)");
         sendAudits(0, adv.pxVastAudit);
      }
   }

   @Override
   public synchronized void sendAdvClicked(int rpcContextId, AdvBlock.Type type, Adv adv) {
      if (!adv.clicked) {
         adv.clicked = true;

         L.d("addClick");
         StatisticsLayer.sendAdvEvent(adv.addClick);
         StatisticsLayer.sendAdvEvent(adv.px_audit_click);
      }
   }

   @Override
   public synchronized void sendAdvWatched(RpcContext rpcContext, VideoFull videoFull, int number, Adv adv) {
      // The database record and the roll message happen only on the first watched call. The type
      // string is compared exactly, so any value other than postroll or midroll sends neither roll
      // message.
      if (!IsAdvWatchedSent) {
         IsAdvWatchedSent = true;
         mDatabaseFactory.create().addAdv(adv, rpcContext.watchid, rpcContext.getSubsite());

         if ("postroll".equals(adv.type)) sendPostrollWatched(videoFull);
         else if ("midroll".equals(adv.type)) sendMidrollWatched(videoFull);

         L.dTag("<statistics>", "sending px_audits (adv.watched)");
         sendAudits(0, adv.px_audit);
      }
   }

   @Override
   public void sendMidrollWatched(VideoFull videoFull) {
      Presenter.getInst().sendModelMessage(6127, videoFull.tns_id);
   }

   @Override
   public void sendPostrollWatched(VideoFull videoFull) {
      Presenter.getInst().sendModelMessage(6128, videoFull.tns_id);
   }

   @Override
   public synchronized void send25Percent(Adv adv) {
      if (!Is25PercentSent) {
         Is25PercentSent = true;

         sendAudits(25, adv.px_audit_25);
      }
   }

   @Override
   public synchronized void send50Percent(Adv adv) {
      if (!Is50PercentSent) {
         Is50PercentSent = true;

         sendAudits(50, adv.px_audit_50);
      }
   }

   @Override
   public synchronized void send75Percent(Adv adv) {
      if (!Is75PercentSent) {
         Is75PercentSent = true;

         sendAudits(75, adv.px_audit_75);
      }
   }

   @Override
   public synchronized void send100Percent(AdvBlock.Type type, Adv adv) {
      if (!Is100PercentSent) {
         Is100PercentSent = true;

         sendAudits(100, adv.px_audit_100);
         sendAdriverPixel(adv);
      }
   }

   @Override
   public synchronized void sendAdvClose(Adv adv) {
      if (!IsFinishSent) {
         IsFinishSent = true;

         final String close_px_audit = adv.close_px_audit;

         if (!isAuditEmpty(close_px_audit)) {
            Presenter.getInst().sendModelMessage(6129, 101, 0, new String[]{close_px_audit});
         }

         sendAdriverPixel(adv);
      }
   }

   /**
    * A null, empty or literal "null" string, in any letter case, counts as absent.
    */
   public static boolean isAuditEmpty(String audit) {
      return TextUtils.isEmpty(audit) || "null".equalsIgnoreCase(audit);
   }

   /**
    * Drops absent entries and sends the rest in one model message tagged with the given percent;
    * start and watched pass 0. A null or empty array, or one whose entries are all absent, sends
    * nothing.
    */
   public static void sendAudits(int percent, String[] audits) {
      if (!ArrayUtils.isEmpty(audits)) {
         List<String> validAudits = new ArrayList<>();
         for (String url : audits) {
            if (!isAuditEmpty(url)) {
               validAudits.add(url);
            }
         }
         if (!validAudits.isEmpty()) {
            Presenter.getInst().sendModelMessage(6129, percent, 0, validAudits.toArray(new String[validAudits.size()]));
         }
      }
   }

   @Deprecated
   @Override
   public void sendAdvSkip(AdvBlock.Type type) {
   }

   @Override
   public void sendFiveSecondPoint(Adv adv) {
      StatisticsLayer.sendAdvEvent(adv.fiveSecondPoint);
   }

   @Override
   public synchronized void sendAdriverPixel(Adv adv) {
      // With no pixel URL nothing is sent and the counter does not advance.
      if (!TextUtils.isEmpty(adv.adriverPixel)) {
         final int randomValue = ADRIVER_RANDOM_GEN.nextInt(ADRIVER_RANDOM_BASE);

         final StringBuilder adriverPixelBuilder = new StringBuilder();

         // An existing rnd value is replaced, so a?rnd=123 becomes a?rnd=457812. Otherwise rnd is
         // appended after ? or &, depending on whether a query is already present: a gives
         // a?rnd=457812 and a?b=1 gives a?b=1&rnd=457812. The type parameter then always follows
         // with &.
         if (adv.adriverPixel.contains("rnd")) {
            adriverPixelBuilder.append(adv.adriverPixel.replaceFirst("rnd=\\d*", "rnd=" + randomValue));
         } else {
            adriverPixelBuilder.append(adv.adriverPixel).append((adv.adriverPixel.contains("?") ? "&" : "?")).append("rnd=").append(randomValue);
         }

         adriverPixelBuilder.append("&type=").append(AdriverPixelEventsCounter++);

         StatisticsLayer.sendAdvEvent(adriverPixelBuilder.toString());
      }
   }
}
