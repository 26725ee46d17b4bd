/*
 * Combines the ad, general and downloads database contracts into one type.
 */
package ru.valvonex.framework.model;

public interface ICommonDatabase extends IAdvDatabase, IDatabase, IDownloadsDatabase {
}
