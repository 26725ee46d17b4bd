/*
 * Stores each AppLog in the app database by wrapping it in an IviAppLog and inserting it through
 * the shared Database instance.
 */
package ru.valvonex.framework.app;

import ru.valvonex.framework.model.AppLog;
import ru.valvonex.framework.model.Database;
import ru.valvonex.framework.model.applog.IAppLogger;
import ru.valvonex.framework.model.applog.IviAppLog;

public class DatabaseLogger implements IAppLogger {
    @Override
    public void log(final AppLog appLog) {
        Database.getInstance().insertAppLog(new IviAppLog(appLog));
    }
}
