package ru.valvonex.framework.model;

/**
 * Downloaded content kept on the device.
 */
public interface IDownloadsDatabase {
}
