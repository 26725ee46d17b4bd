/*
 * Single-method contract for sinks that receive application log records.
 */
package ru.valvonex.framework.model.applog;

import ru.valvonex.framework.model.AppLog;

public interface IAppLogger {
    
    /** Log an object. */
    void log(AppLog appLog);
    
}
