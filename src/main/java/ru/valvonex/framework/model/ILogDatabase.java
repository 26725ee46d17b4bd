/*
 * Declares a read of the stored application log entries as an array.
 */
package ru.valvonex.framework.model;

public interface ILogDatabase {
    AppLog[] getAppLog();
}
