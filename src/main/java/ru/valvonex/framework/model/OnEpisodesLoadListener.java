package ru.valvonex.framework.model;

public interface OnEpisodesLoadListener {
    /**
     * @param changed whether the episodes or the next/previous state changed.
     */
    void onEpisodesLoadFinished(boolean changed);
}
