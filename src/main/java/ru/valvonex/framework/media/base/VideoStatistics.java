/*
 * Turns player events into statistics messages posted through Presenter. tick is called repeatedly
 * with the current watch time. It fires one-time start, 25/50/75 percent and watched events, each
 * guarded by a flag so it goes once per instance. On each new second it also decides whether to
 * send content time, a watch-history entry and CPA view data. The other methods send buffering,
 * loading, error, speed and finish events straight from the given RpcContext, and subclasses can
 * change the schedule, history and extra data through the protected methods.
 */
package ru.valvonex.framework.media.base;

import android.os.Bundle;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONObject;

import ru.valvonex.framework.media.IVideoStatistics;
import ru.valvonex.framework.model.AdvProblemContext;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.StatisticsLayer;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.cpa.Action;
import ru.valvonex.framework.model.cpa.CpaData;
import ru.valvonex.framework.model.cpa.CpaHelper;
import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.Value;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.model.value.WatchHistory;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.TnsHelper;

public class VideoStatistics extends BaseValue implements IVideoStatistics {

    /**
     * Each sent flag is volatile and is only set inside synchronized methods; once it is true, the
     * matching event is not sent again by this instance.
     */
    @Value
    public volatile boolean IsVideoWatchedSent = false;

    @Value
    public volatile boolean IsVideoStartSent = false;

    @Value
    public volatile boolean IsVideo25PercentSent = false;

    @Value
    public volatile boolean IsVideo50PercentSent = false;

    @Value
    public volatile boolean IsVideo75PercentSent = false;

    @Value
    public volatile boolean IsVideoFinishSent = false;

    @Value
    public volatile boolean IsCpaViewActionSent = false;

    /**
     * SecCount counts the distinct watch-time values tick has seen, and LastSec holds the latest
     * one, so repeated ticks within the same second do no per-second work.
     */
    @Value
    public volatile int SecCount = 0;

    @Value
    public volatile int LastSec = 0;

    /**
     * Exclusive upper bound for the random id passed to TnsHelper.startVideo.
     */
    private static final int RANDOM_BASE = 1000000000;
    private static final Random RANDOM_GEN = new SecureRandom();

    /**
     * Used by sendVideoWatched to build its JSON; the no-argument constructor leaves it unset.
     */
    private IAdvDatabase.Factory mDatabaseFactory;

    public VideoStatistics() {}

    public VideoStatistics(IAdvDatabase.Factory databaseFactory) {
        mDatabaseFactory = databaseFactory;
    }

    @Override
    public synchronized void tick(
            RpcContext rpcContext,//tracking params
            VideoFull videoFull,
            Video video, boolean isTrailer,
            int watchTimeSec, final int watchTimeStartSec, int videoDurationSec) {
        // A zero watch time or a non-positive duration returns here, so the percentage never
        // divides by zero and nothing is sent before playback has moved.
        if (watchTimeSec == 0 || videoDurationSec <= 0) {
            return;
        }

        // Truncated integer percent: 90 s of 300 s gives 30, which sends start and 25 percent
        // only.
        final int percent = (int) ((watchTimeSec / (float) videoDurationSec) * 100);

        // Start goes on the first tick with a non-zero watch time, and later calls stop at its
        // flag.
        sendVideoStart(videoFull);

        if (percent >= 25) {
            sendVideo25Percent(videoFull);
        }
        if (percent >= 50) {
            sendVideo50Percent(videoFull);
        }
        if (percent >= 75) {
            sendVideo75Percent(videoFull);
        }

        // The watched threshold comes from the video description, so it can differ per video.
        if (percent >= videoFull.percent_to_mark) {
            sendVideoWatched(rpcContext, video.id, isTrailer);
        }

        // Any change of the reported second counts as new, including a jump backwards after a
        // seek.
        if (LastSec != watchTimeSec) {
            LastSec = watchTimeSec;
            SecCount++;
            onNewSecond(rpcContext, video, watchTimeStartSec, videoDurationSec, watchTimeSec, videoFull.credits_begin_time);
        }
    }

    public void onVideoCompletion() { }

    private void onNewSecond(final RpcContext rpcContext,
                             final Video video,
                             final int startPositionSec, final int videoDurationSec,
                             final int watchTimeSec, final int creditsBeginTimeSec) {
        // Content time, watch history and additional data are sent together, only on the seconds
        // needToSendContentTime picks.
        if (needToSendContentTime(watchTimeSec, videoDurationSec, creditsBeginTimeSec)) {
            sendContentTime(rpcContext, startPositionSec, watchTimeSec);
            final WatchHistory history = prepareWatchHistory(rpcContext, video, startPositionSec, videoDurationSec, watchTimeSec);
            L.d("history id:", history.id);
            L.d("history seconds:", history.watch_duration);
            L.d("history current seconds:", history.watch_time);
            L.d("history duration:", history.duration);

            // The prepared history is posted as model message 6203.
            Presenter.getInst().sendModelMessage(6203, history);

            sendAdditionalData(rpcContext, startPositionSec, videoDurationSec, watchTimeSec, creditsBeginTimeSec);
        }

        // The CPA view check runs on every new second, independent of the schedule above.
        sendCpaViewAction(video, watchTimeSec);
    }

    protected boolean needToSendContentTime(int watchTimeSec, int videoDurationSec, int creditsBeginTimeSec) {
        // A zero credits time means there is no credits mark, so the whole duration is used
        // instead.
        if (creditsBeginTimeSec == 0) {
            creditsBeginTimeSec = videoDurationSec;
        }

        // The schedule thins out as playback goes on. Example with duration 600 and no credits:
        // every second up to 5, then 6, 9, 12, 15, then every fifth second to 60, then every
        // minute from 120 to 540, then every fifth second from 545 to 595. tick never passes 0.
        return (watchTimeSec >= 0 && watchTimeSec <= 5)
                || (watchTimeSec > 5 && watchTimeSec <= 15 && watchTimeSec % 3 == 0)
                || (watchTimeSec > 15 && watchTimeSec <= 60 && watchTimeSec % 5 == 0)
                || (watchTimeSec > 60 && watchTimeSec <= creditsBeginTimeSec - 60 && watchTimeSec % 60 == 0)
                || (watchTimeSec > 60 && watchTimeSec <= creditsBeginTimeSec - 60 && watchTimeSec % 60 == 0)
                || (watchTimeSec > creditsBeginTimeSec - 60 && watchTimeSec < creditsBeginTimeSec && watchTimeSec % 5 == 0);
    }

    protected void sendContentTime(final RpcContext rpcContext,
                                      final int startPositionSec,
                                      final int watchTimeSec) {
        // Identifies user, site, content and watch session from rpcContext, then adds the two time
        // values and posts them as message 6133.
        final Bundle bundle = new Bundle();
        bundle.putInt("app_version", rpcContext.getAppVersion());
        bundle.putString("site", rpcContext.getSubsite());
        bundle.putString("uid", rpcContext.uid);
        bundle.putString("iviuid", rpcContext.iviuid);
        bundle.putInt("contentid", rpcContext.contentid);
        bundle.putString("watchid", rpcContext.watchid);

        bundle.putInt("fromstart", watchTimeSec);
        bundle.putInt("seconds", startPositionSec);

        Presenter.getInst().sendModelMessage(6133, 0, 0, null, bundle);
    }

    /**
     * Decided once, at the first new second of 60 or more. The flag is set even when the video has
     * no free option, so such a video never sends CPA view data.
     */
    private synchronized void sendCpaViewAction(final Video video, final int watchTimeSec) {
        if (IsCpaViewActionSent) {
            return;
        }

        if(watchTimeSec >= 60) {
            IsCpaViewActionSent = true;
            if (video.hasFree()) {
                CpaHelper.sendData(new CpaData(Action.VIEW, video.id));
            }
        }
    }

    /**
     * Hook for subclasses, called after each scheduled content-time send; it does nothing here.
     */
    protected void sendAdditionalData(final RpcContext rpcContext,
                                      final int startPositionSec,
                                      final int videoDurationSec,
                                      final int watchTimeSec,
                                      final int creditsBeginTimeSec) {
        /*Do nothing*/
    }

    protected WatchHistory prepareWatchHistory(final RpcContext rpcContext,
                                               final Video video,
                                               final int startPositionSec,
                                               final int videoDurationSec,
                                               final int watchTimeSec) {
        // Duration is passed in whole minutes by integer division, so 599 s becomes 9; the
        // timestamp is the current wall-clock time in milliseconds.
        return new WatchHistory(rpcContext.contentid,
                watchTimeSec,
                videoDurationSec / 60,
                Calendar.getInstance().getTimeInMillis());
    }

    @Override
    public synchronized void sendBufferedEvent(RpcContext rpcContext, String quality,
                                      final int currentTime, int durationInSec, int seconds) {
        // A missing context drops the event without any report.
        if (rpcContext == null) {
            return;
        }

        L.d(1, "currentTime: " + currentTime + " durationInSec: " + durationInSec
                + " seconds: " + seconds + " contentFormat: " + quality);

        // The buffered, seek-buffering and buffering-start events share one payload builder and
        // differ only in message id and values.
        sendBufferingInternal(
                6135,
                rpcContext,
                quality,
                currentTime,
                durationInSec,
                seconds);
    }

    @Override
    public void sendSeekBufferingTime(RpcContext rpcContext, String quality, int currentTimeInMs, int durationInSec, int seconds) {
        if (rpcContext == null) {
            return;
        }

        L.d(1, "currentTime: " + currentTimeInMs + " durationInSec: " + durationInSec
                + " seconds: " + seconds + " contentFormat: " + quality);

        sendBufferingInternal(
                6139,
                rpcContext,
                quality,
                currentTimeInMs,
                durationInSec,
                seconds);
    }

    @Override
    public void sendBufferingStartEvent(RpcContext rpcContext, String quality,
                                      final int currentTime, int seconds) {
        if (rpcContext == null) {
            return;
        }

        L.d(1, "currentTime: " + currentTime
                + " seconds: " + seconds + " contentFormat: " + quality);

        // The start event has no duration, so 0 is sent.
        sendBufferingInternal(
                6140,
                rpcContext,
                quality,
                currentTime,
                0,
                seconds);
    }

    /**
     * Packs device, app version, site, user ids, content, format and watch session, adds the three
     * time values, and posts them under the given message id.
     */
    private void sendBufferingInternal(int channel, RpcContext rpcContext, String quality, final int currentTime, int durationInSec, int seconds) {
        final Bundle bundle = new Bundle();
        bundle.putString("device", rpcContext.device);
        bundle.putInt("app_version", rpcContext.getAppVersion());
        bundle.putString("site", rpcContext.getSubsite());
        bundle.putString("uid", rpcContext.uid);
        bundle.putString("iviuid", rpcContext.iviuid);
        bundle.putInt("contentid", rpcContext.contentid);
        bundle.putString("content_format", quality);
        bundle.putString("watchid", rpcContext.watchid);

        bundle.putInt("fromstart", currentTime);
        bundle.putInt("duration", durationInSec);
        bundle.putInt("seconds", seconds);

        Presenter.getInst().sendModelMessage(channel, 0, 0, null, bundle);
    }

    @Override
    public synchronized void sendStartLoadingTime(final RpcContext rpcContext, String quality,
                                      final int currentTime,
                                      int durationInSec, int seconds) {
        if (rpcContext == null) {
            return;
        }

        L.d(1, "duration: " + durationInSec
                + " contentFormat: " + quality);

        // Same fields as the buffering payload, posted as message 6138.
        final Bundle bundle = new Bundle();
        bundle.putString("device", rpcContext.device);
        bundle.putInt("app_version", rpcContext.getAppVersion());
        bundle.putString("site", rpcContext.getSubsite());
        bundle.putString("uid", rpcContext.uid);
        bundle.putString("iviuid", rpcContext.iviuid);
        bundle.putInt("contentid", rpcContext.contentid);
        bundle.putString("content_format", quality);
        bundle.putString("watchid", rpcContext.watchid);

        bundle.putInt("fromstart", currentTime);
        bundle.putInt("seconds", seconds);
        bundle.putInt("duration", durationInSec);

        Presenter.getInst().sendModelMessage(6138, 0, 0, null, bundle);
    }

    @Override
    public synchronized void sendVideoWatched(
            RpcContext rpcContext,// tracking params
            int videoId, boolean isTrailer) {
        if (IsVideoWatchedSent) {
            return;
        }

        // The flag is set before the JSON is built, so if building fails this instance does not
        // try the watched event again.
        IsVideoWatchedSent = true;

        // Random id from 0 to 999,999,999, started with TnsHelper for this view.
        int id = RANDOM_GEN.nextInt(RANDOM_BASE);
        TnsHelper.startVideo(id);

        JSONObject json;

        try {
            // Any exception while building the JSON, including one from the database factory, is
            // logged and ends the call without sending.
            json = rpcContext.createJson(isTrailer, mDatabaseFactory.create());
        } catch (Exception ex) {
            L.e(ex);
            return;
        }

        StatisticsLayer.ContentStatisticsBlock block =
            new StatisticsLayer.ContentStatisticsBlock(rpcContext, json, videoId, isTrailer);

        // Posts the context, JSON, video id and trailer mark together as message 6117.
        Presenter.getInst().sendModelMessage(6117,  block);
    }

    /**
     * This and the three progress methods below follow one pattern, each posting videoFull.tns_id
     * once: 6118 for start, and 6119, 6120 and 6121 for 25, 50 and 75 percent.
     */
    private synchronized void sendVideoStart(VideoFull videoFull) {
        if (IsVideoStartSent) {
            return;
        }

        IsVideoStartSent = true;

        Presenter.getInst().sendModelMessage(6118, videoFull.tns_id);
    }

    private synchronized void sendVideo25Percent(VideoFull videoFull) {
        if (IsVideo25PercentSent) {
            return;
        }

        IsVideo25PercentSent = true;

        //noinspection ConstantConditions
        Presenter.getInst().sendModelMessage(6119, videoFull.tns_id);
    }

    private synchronized void sendVideo50Percent(VideoFull videoFull) {
        if (IsVideo50PercentSent) {
            return;
        }

        IsVideo50PercentSent = true;

        //noinspection ConstantConditions
        Presenter.getInst().sendModelMessage(6120, videoFull.tns_id);
    }

    private synchronized void sendVideo75Percent(VideoFull videoFull) {
        if (IsVideo75PercentSent) {
            return;
        }

        IsVideo75PercentSent = true;

        //noinspection ConstantConditions
        Presenter.getInst().sendModelMessage(6121, videoFull.tns_id);
    }

    @Override
    public synchronized void sendVideoFinish(RpcContext rpcContext, VideoFull videoFull, int watchTimeSec, int watchTimeStartSec) {
        if (IsVideoFinishSent) {
            return;
        }

        IsVideoFinishSent = true;
        // Finish also sends a final content time outside the tick schedule before posting message
        // 6122.
        sendContentTime(rpcContext, watchTimeStartSec, watchTimeSec);

        //noinspection ConstantConditions
        Presenter.getInst().sendModelMessage(6122, videoFull.tns_id);
    }

    /**
     * Pause and invalid-link events have no flag and are sent every time they are called.
     */
    @Override
    public void sendVideoPause(VideoFull videoFull) {
        //noinspection ConstantConditions
        Presenter.getInst().sendModelMessage(6123, videoFull.tns_id);
    }

    @Override
    public void sendVideoLinkNotValid(VideoFull videoFull) {
        //noinspection ConstantConditions
        Presenter.getInst().sendModelMessage(6124, videoFull.tns_id);
    }

    @Override
    public void sendError(RpcContext rpcContext, Video video, String contentUrl, boolean isTrailer, String errorType, int advErrorId) {
        // Trailer errors get an _trailer suffix on the error type, then go through the overload
        // below.
        sendError(rpcContext, video, contentUrl,
                isTrailer ? errorType + "_trailer" : errorType, advErrorId);
    }

    @Override
    public void sendError(RpcContext rpcContext, Video video, String contentUrl, String errorType, int advErrorId) {
        final Bundle bundle = new Bundle();
        bundle.putInt("app_version", rpcContext.getAppVersion());
        bundle.putInt("contentid", video.id);
        bundle.putString("content_url", contentUrl);
        bundle.putString("error_type", errorType);
        // iviuid here is the current user id from UserController rather than the rpcContext value,
        // and contentid is the video's own id.
        bundle.putString("iviuid", String.valueOf(UserController.getInstance().getCurrentUserId()));
        bundle.putInt("adv_error_id", advErrorId);

        Presenter.getInst().sendModelMessage(6137, 0, 0, null, bundle);
    }

    @Override
    public void sendAdvError(AdvProblemContext advProblemContext) {
        Presenter.getInst().sendModelMessage(6141, advProblemContext);
    }

    @Override
    public void sendKbs(RpcContext rpcContext, int kbs) {
        // Reports download speed with session, user and content ids as message 6136.
        final Bundle bundle = new Bundle();
        bundle.putString("iviuid", rpcContext.iviuid);
        bundle.putString("watchid", rpcContext.watchid);
        bundle.putInt("speed", kbs);
        bundle.putInt("contentid", rpcContext.contentid);
        bundle.putString("site", rpcContext.getSubsite());
        bundle.putInt("app_version", rpcContext.getAppVersion());


        bundle.putString("uid", rpcContext.uid);
        Presenter.getInst().sendModelMessage(6136, 0, 0, null, bundle);
    }
}
