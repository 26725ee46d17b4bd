package ru.valvonex.framework.media.drm;

/**
 * A DRM failure that may come with log files worth sending.
 */
public interface DrmError {
    /**
     * Null when there are none.
     */
    String[] getLogFiles();
}
