package ru.valvonex.framework.model;

import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;

/**
 * Episodes of a compilation, loaded page by page in both directions.
 */
public interface EpisodesProvider {
    ShortContentInfo getContentInfo();

    boolean hasNextEpisodes();

    boolean hasPrevEpisodes();

    void loadNextEpisodes(OnEpisodesLoadListener listener);

    void loadPrevEpisodes(OnEpisodesLoadListener listener);

    /**
     * @return the episode after the one being played, or null.
     */
    Video getNextEpisode(boolean fromStart);
}
