/*
 * Process-wide singleton that wraps throwables into error records and forwards each record to one
 * pluggable logger; a record reaches that logger only when the static switch is on and a logger
 * has been set, otherwise it is silently dropped.
 */
package ru.valvonex.framework.model.applog;

import ru.valvonex.framework.model.AppLog;
import ru.valvonex.framework.utils.L;

public class AppLogger implements IAppLogger {
    public static boolean sEnableLogging = false;
    private static AppLogger sInstance;
    private IAppLogger mCustomLogger;

    private AppLogger() {
    }

    public static synchronized AppLogger getInstance() {
        if (sInstance == null) {
            sInstance = new AppLogger();
        }
        return sInstance;
    }

    public void setCustomLogger(IAppLogger customLogger) {
        mCustomLogger = customLogger;
    }

    public void log(Throwable appLog) {
        AppLog logToStore = new AppLog();
        logToStore.setRequestDate(System.currentTimeMillis());
        logToStore.setRequestType("error");
        // The message holds the throwable's string form, a colon, then its stack trace.
        logToStore.setResponseMessage(appLog.toString() + ":" + L.getStackTrace(appLog));
        log(logToStore);
    }

    @Override
    public void log(AppLog appLog) {
        if (sEnableLogging && mCustomLogger != null) {
            mCustomLogger.log(appLog);
        }
    }

}
