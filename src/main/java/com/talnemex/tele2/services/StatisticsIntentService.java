/*
 * Sends one statistics record per request on the IntentService worker thread.
 * startStatisticsRequest puts its arguments into the extras of an explicit intent with the private
 * statistics action and starts this service. onHandleIntent passes matching intents to
 * sendStatistics, which reads the extras back and adds the device id as the app key. It then calls
 * StatisticsSender with a fixed base URL and a fixed version string. The int result of the send is
 * only logged, and only in debug builds.
 */
package com.talnemex.tele2.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.galbero.logger.LogManager;
import com.google.common.base.Strings;
import com.talnemex.tele2.network.StatisticsSender;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.VodParamUtils;

public class StatisticsIntentService extends IntentService {

  private static final String LOG_TAG = BradburyLogger.makeLogTag(StatisticsIntentService.class);

  /**
   * The action and all extra keys are private, so matching intents are built only through
   * startStatisticsRequest in this class.
   */
  private static final String ACTION_REQUEST_STATISTICS = "com.talnemex.tele2.services.ACTION_REQUEST_STATISTICS";
  private static final String EXTRA_INSTALL_ID = "extraInstallId";
  private static final String EXTRA_USER_ID = "extraUserId";
  private static final String EXTRA_SERVICE_ID = "extraServiceId";
  private static final String EXTRA_INDENT_ID = "extraIndentId";
  private static final String EXTRA_INDENT_TRIAL_STATUS = "extraIndentTrialStatus";
  private static final String EXTRA_CONTENT_ID = "extraContentId";
  private static final String EXTRA_PROGRAM_ID = "extraProgramId";
  private static final String EXTRA_LIVE_ID = "extraLiveId";
  private static final String EXTRA_PLAYER = "extraPlayer";
  private static final String EXTRA_TIME_ZONE  = "extraTimeZone";

  public StatisticsIntentService() {
    super(StatisticsIntentService.class.getSimpleName());
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // Only logs whether the intent is null; the intent's contents are logged later, in
    // sendStatistics, in debug builds.
    final String stringBuilder = " onHandleIntent indent: " + (intent != null ? " not null " : " null ");
    BradburyLogger.logDebug(LOG_TAG, stringBuilder);

    // Switching on a null String throws a NullPointerException. Turning null into an empty string
    // sends a null intent or action to the default branch instead.
    String action = Strings.nullToEmpty(intent != null ? intent.getAction() : null);
    switch (action){
      case ACTION_REQUEST_STATISTICS:
        sendStatistics(intent);
        break;
      default:
        BradburyLogger.logWarning(LOG_TAG, " Unknown action: " + action);
        break;
    }
  }

  /**
   * Missing int extras default to -1 and the trial flag to false. Of the strings, only liveId is
   * changed, from null to empty; installId, userId, player and timeZone are passed on even when
   * null.
   */
  private void sendStatistics(Intent intent) {
    String installId = intent.getStringExtra(EXTRA_INSTALL_ID);
    String appKey = VodParamUtils.getDeviceId(getApplicationContext());
    String userId = intent.getStringExtra(EXTRA_USER_ID);
    int serviceId = intent.getIntExtra(EXTRA_SERVICE_ID, -1);
    int indentId = intent.getIntExtra(EXTRA_INDENT_ID, -1);
    boolean isIndentTrial = intent.getBooleanExtra(EXTRA_INDENT_TRIAL_STATUS, false);
    int contentId  = intent.getIntExtra(EXTRA_CONTENT_ID, -1);
    int programId = intent.getIntExtra(EXTRA_PROGRAM_ID, -1);
    String liveId = intent.getStringExtra(EXTRA_LIVE_ID);
    String player = intent.getStringExtra(EXTRA_PLAYER);
    String timeZone = intent.getStringExtra(EXTRA_TIME_ZONE);

    liveId = liveId != null ? liveId : "";

    // A new sender is created for each request, with a LogManager from this service.
    StatisticsSender statisticsSender = new StatisticsSender(
        "http://statistics.example/",
        LogManager.from(this));

    // The debug log below labels the result as an HTTP code; outside that log it is not used.
    int response = statisticsSender.sendStatistics(
        "5.12.8",
        installId,
        appKey,
        userId,
        serviceId,
        indentId,
        isIndentTrial,
        contentId,
        programId,
        liveId,
        player,
        timeZone);
    // The full parameter list and the result code are logged only in debug builds; release builds
    // drop the response without logging.
    if (BradburyLogger.isDebugGradleBuildEnable()) {
      StringBuilder logStringBuilder = new StringBuilder();
      logStringBuilder.append("installId: ").append(installId).append("\n");
      logStringBuilder.append("appKey: ").append(appKey).append("\n");
      logStringBuilder.append("userId: ").append(userId).append("\n");
      logStringBuilder.append("serviceId: ").append(serviceId).append("\n");
      logStringBuilder.append("indentId: ").append(indentId).append("\n");
      logStringBuilder.append("indentTrial: ").append(isIndentTrial).append("\n");
      logStringBuilder.append("contentId: ").append(contentId).append("\n");
      logStringBuilder.append("programId: ").append(programId).append("\n");
      logStringBuilder.append("liveId: ").append(liveId).append("\n");
      logStringBuilder.append("player: ").append(player).append("\n");
      logStringBuilder.append("timeZone: ").append(timeZone).append("\n");
      logStringBuilder.append("version: ").append("5.12.8").append("\n");
      logStringBuilder.append("baseStatisticUrl: ").append("http://statistics.example/").append("\n");
      BradburyLogger.logDebug(LOG_TAG, "Try sent statistics with params:\n" + logStringBuilder.toString());
      BradburyLogger.logDebug(LOG_TAG, "Result http code: " + response);
    }
  }

  /**
   * Packs the arguments into an intent and starts the service with it. The values reach
   * sendStatistics unchanged, apart from a null liveId being replaced there. Context must be
   * non-null, because both the explicit intent and the startService call use it.
   */
  public static void startStatisticsRequest(
      String installId,
      String userId,
      int serviceId,
      int indentId,
      boolean isIndentTrial,
      int contentId,
      int programId,
      String liveId,
      String player,
      String timeZone,
      @NonNull Context context){
    Intent intent = new Intent(context, StatisticsIntentService.class);
    intent.setAction(ACTION_REQUEST_STATISTICS);
    intent.putExtra(EXTRA_INSTALL_ID, installId);
    intent.putExtra(EXTRA_USER_ID, userId);
    intent.putExtra(EXTRA_SERVICE_ID, serviceId);
    intent.putExtra(EXTRA_INDENT_ID, indentId);
    intent.putExtra(EXTRA_INDENT_TRIAL_STATUS, isIndentTrial);
    intent.putExtra(EXTRA_CONTENT_ID, contentId);
    intent.putExtra(EXTRA_PROGRAM_ID, programId);
    intent.putExtra(EXTRA_LIVE_ID, liveId);
    intent.putExtra(EXTRA_PLAYER, player);
    intent.putExtra(EXTRA_TIME_ZONE, timeZone);
    context.startService(intent);
  }

}
