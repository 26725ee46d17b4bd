/*
 * Keeps an ordered in-memory array of episode videos for one content item and grows it batch by
 * batch in either direction through AsyncTask loads. Callers ask for more episodes through the
 * EpisodesProvider methods. dispatchLoadTask then starts a load at once, or queues it while
 * another load is running. Each finished task appends or prepends its results, recomputes mHasNext
 * and mHasPrev, notifies its listener and then runs one queued request. Content with seasons loads
 * one whole season per task; other content loads blocks of 20 episode numbers. All shared state is
 * read and written without locking, by the public methods and by onPreExecute and onPostExecute,
 * which AsyncTask runs on the UI thread.
 */
package ru.valvonex.framework.model;

import android.os.AsyncTask;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import junit.framework.Assert;

import org.apache.commons.collections4.iterators.ArrayIterator;
import org.apache.commons.collections4.iterators.EmptyIterator;

import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.L;

public class EpisodesHolder implements Iterable<Video>, EpisodesProvider {

    private final ShortContentInfo mContentInfo;
    private final EpisodesLoader mEpisodesLoader;
    /**
     * True only when seasons_count is positive and the seasons array is non-empty; load() uses it
     * to choose season loading over block loading.
     */
    private final boolean mHasSeasons;

    /**
     * Null until the first non-empty load. Forward results are appended and backward results
     * prepended, so the array stays in load order.
     */
    private Video[] mEpisodeVideos;

    /**
     * Both flags start true, so the first finished load reports a change whenever either flag
     * turns false.
     */
    private boolean mHasNext = true;
    private boolean mHasPrev = true;

    /**
     * Set in onPreExecute and cleared in onPostExecute. Requests made in between wait in
     * mLoadTasks, and one of them runs after each completion.
     */
    private boolean mIsLoading = false;
    private final Queue<Runnable> mLoadTasks = new LinkedList<>();
    /**
     * Loads a whole season instead of a block of episodes. It passes 0 as the start to the base
     * task, so the inherited block range goes unused.
     */
    private class SeasonLoadTask extends EpisodesLoadTask {
        private final static int LOAD_ALL_TO = -1;
        private final int mSeason;

        public SeasonLoadTask(final int season, final boolean forward, final OnEpisodesLoadListener listener) {
            super(0, forward, listener);
            mSeason = season;
        }

        @Override
        protected Video[] doInBackground(final Void... params) {
            // Uses the season size when seasonsContentTotal knows it and it is positive; otherwise
            // it sends LOAD_ALL_TO (-1) as the upper bound. For example, a total of 12 requests
            // episodes 0 to 12 of that season. An exception is logged and turns into null, which
            // onPostExecute treats as "nothing loaded".
            int seasonContentTotal = -1;
            if (mContentInfo.seasonsContentTotal != null) {
                seasonContentTotal = mContentInfo.seasonsContentTotal.getSeasonContentTotal(mSeason);
            }
            try {
                return mEpisodesLoader.loadEpisodes(mContentInfo.id, mSeason, 0, seasonContentTotal > 0 ? seasonContentTotal : LOAD_ALL_TO);
            } catch (Exception e) {
                L.e(e);
                return null;
            }
        }

        /**
         * Looks at the merged array rather than at loadedEpisodes; this works because
         * onPostExecute merges before it asks. Example: with seasons [1,2,3] and the last held
         * episode in season 2, the result is true.
         */
        @Override
        protected boolean getHasNext(final Video[] loadedEpisodes) {
            // Последний загруженный сезон меньше последнего
            return !(ArrayUtils.isEmpty(mEpisodeVideos) || ArrayUtils.isEmpty(mContentInfo.seasons)) && (mEpisodeVideos[mEpisodeVideos.length - 1].season < mContentInfo.seasons[mContentInfo.seasons.length - 1]);
        }

        /**
         * True when the first held episode's season differs from the first listed season.
         */
        @Override
        protected boolean getHasPrev(final Video[] loadedEpisodes) {
            // Первый сезон НЕ первый
            return !(ArrayUtils.isEmpty(mEpisodeVideos) || ArrayUtils.isEmpty(mContentInfo.seasons)) && mEpisodeVideos[0].season != mContentInfo.seasons[0];
        }
    }

    private class EpisodesLoadTask extends AsyncTask<Void, Void, Video[]> {

        private static final int PACKAGE_SIZE = 20;

        private final int mFromEpisode;
        private final int mToEpisode;
        private final boolean mForward;
        private final OnEpisodesLoadListener mListener;

        public EpisodesLoadTask(final int fromEpisode, final boolean forward, final OnEpisodesLoadListener listener) {
            mFromEpisode = fromEpisode;
            // The upper bound is inclusive: a block starting at 20 ends at 39.
            mToEpisode = mFromEpisode + PACKAGE_SIZE - 1;
            mForward = forward;
            mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            // Only one load may run at a time; dispatchLoadTask queues requests instead of
            // starting a second task.
            Assert.assertFalse("mIsLoading == true : 4028818A52A1BBC40152A21500850001", mIsLoading);
            mIsLoading = true;
        }

        @Override
        protected Video[] doInBackground(final Void... params) {
            Video[] episodes;
            try {
                // Passes -1 as the season together with the inclusive block range. Any exception
                // is logged and yields null.
                episodes = mEpisodesLoader.loadEpisodes(mContentInfo.getContentId(), -1, mFromEpisode, mToEpisode);
            } catch (Exception e) {
                L.e(e);
                episodes = null;
            }
            return episodes;
        }

        @Override
        protected void onPostExecute(final Video[] loadedEpisodes) {
            boolean isContentChanged = false;
            if (!ArrayUtils.isEmpty(loadedEpisodes)) {
                // A null or empty result leaves the array untouched. A forward result goes after
                // the held episodes and a backward result goes before them.
                mEpisodeVideos = mForward ? ArrayUtils.concat(mEpisodeVideos, loadedEpisodes) : ArrayUtils.concat(loadedEpisodes, mEpisodeVideos);
                isContentChanged = true;
            }

            // The listener is told true if new episodes arrived or if either availability flag
            // changed, so it can tell when to rebuild.
            boolean rebuild = false;
            final boolean hasNext = getHasNext(loadedEpisodes);
            final boolean hasPrev = getHasPrev(loadedEpisodes);
            if (mHasNext != hasNext || mHasPrev != hasPrev) {
                rebuild = true;
                mHasNext = hasNext;
                mHasPrev = hasPrev;
            }

            if (mListener != null) {
                mListener.onEpisodesLoadFinished(isContentChanged || rebuild);
            }
            // The flag is cleared before polling, so the queued load can start. Only one queued
            // request runs per completion; the rest wait for later completions.
            mIsLoading = false;
            final Runnable task = mLoadTasks.poll();
            if (task != null) {
                task.run();
            }
        }

        /**
         * A full batch of 20 means more episodes may follow. A shorter batch, such as 13 episodes,
         * marks the end.
         */
        protected boolean getHasNext(final Video[] loadedEpisodes) {
            // Заргужено максимально возможное колиство видео
            return !ArrayUtils.isEmpty(loadedEpisodes) && loadedEpisodes.length >= PACKAGE_SIZE;
        }

        protected boolean getHasPrev(final Video[] loadedEpisodes) {
            // True when the first held episode number is above 1.
            return !ArrayUtils.isEmpty(mEpisodeVideos) && mEpisodeVideos[0].episode > 1;
        }
    }

    public EpisodesHolder(final ShortContentInfo contentInfo, final EpisodesLoader episodesLoader) {
        super();
        Assert.assertNotNull("contentInfo == null : 4028818A52A1BBC40152A1BBC4BB0000", contentInfo);
        Assert.assertNotNull("episodesLoader == null : 4028818A52F94D370152F94D475A0001", episodesLoader);
        mContentInfo = contentInfo;

        mHasSeasons = mContentInfo.seasons_count > 0 && !ArrayUtils.isEmpty(mContentInfo.seasons);
        mEpisodesLoader = episodesLoader;
    }

    public boolean isEmpty() {
        return ArrayUtils.isEmpty(mEpisodeVideos);
    }

    public int getCount() {
        return mEpisodeVideos != null ? mEpisodeVideos.length : 0;
    }

    /**
     * Returns null for indexes outside the array, and when nothing is loaded yet.
     */
    public Video getEpisodeVideo(final int index) {
        return mEpisodeVideos != null && index >= 0 && index < mEpisodeVideos.length ? mEpisodeVideos[index] : null;
    }

    /**
     * Matches by id, not by reference, and returns the first match.
     */
    public int indexOf(final Video video) {
        if (video != null && !ArrayUtils.isEmpty(mEpisodeVideos)) {
            for (int i = 0, mEpisodeVideosLength = mEpisodeVideos.length; i < mEpisodeVideosLength; i++) {
                if (mEpisodeVideos[i].id == video.id) return i;
            }
        }
        return -1;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    // EpisodesProvider

    @Override
    public ShortContentInfo getContentInfo() {
        return mContentInfo;
    }

    @Override
    public boolean hasNextEpisodes() {
        return mHasNext;
    }

    @Override
    public boolean hasPrevEpisodes() {
        return mHasPrev;
    }

    @Override
    public void loadNextEpisodes(final OnEpisodesLoadListener listener) {
        dispatchLoadTask(true, listener);
    }

    @Override
    public void loadPrevEpisodes(final OnEpisodesLoadListener listener) {
        dispatchLoadTask(false, listener);
    }

    @Override
    public Video getNextEpisode(final boolean fromStart) {
        // Always returns null for content flagged isVideo. Without a current player video, the
        // first episode that qualifies is returned. Otherwise the episodes are skipped up to the
        // one whose id matches videoForPlayer, and the next one is returned. With fromStart set,
        // only a free episode qualifies. Example: for held ids [5,6,7], a current id 5 and
        // fromStart false, the result is 6.
        Video nextEpisode = null;
        if (!mContentInfo.isVideo) {
            boolean next = mContentInfo.videoForPlayer == null;
            if (!ArrayUtils.isEmpty(mEpisodeVideos)) {
                for (final Video video : mEpisodeVideos) {
                    if (!next) {
                        next = mContentInfo.videoForPlayer.id == video.id;
                    } else if (!fromStart || video.isFree()) {
                        nextEpisode = video;
                        break;
                    }
                }
            }
        }
        return nextEpisode;
    }

    private void dispatchLoadTask(final boolean forward, final OnEpisodesLoadListener listener) {
        if (!mIsLoading) {
            load(forward, listener);
        } else {
            mLoadTasks.add(new Runnable() {
                @Override
                public void run() {
                    load(forward, listener);
                }
            });
        }
    }

    /**
     * The anchor episode is the first held episode for backward loads. For forward loads it is the
     * last held episode, or the second-to-last when there are no seasons and more than one episode
     * is held.
     */
    private void load(final boolean forward, final OnEpisodesLoadListener listener) {
        Video relative = null;
        if (forward) {
            if (!ArrayUtils.isEmpty(mEpisodeVideos)) {
                relative = mEpisodeVideos.length > 1 && !mHasSeasons ? mEpisodeVideos[mEpisodeVideos.length - 2] : mEpisodeVideos[mEpisodeVideos.length - 1];
            }
        } else if (!ArrayUtils.isEmpty(mEpisodeVideos)) {
            relative = mEpisodeVideos[0];
        }
        if (mHasSeasons) {
            // With nothing loaded, the player's current season is used; otherwise the anchor's
            // season plus or minus one.
            final int season = relative == null ? mContentInfo.videoForPlayer.season : relative.season + (forward ? 1 : -1);
            loadSeason(season, forward, listener);
        } else {
            if (relative != null) {
                // Rounds the anchor down to its block of 20 and steps one block. Example: anchor
                // episode 45 gives 40 + 20 = 60 going forward, or 40 - 20 = 20 going backward.
                final int fromEpisode = relative.episode - (relative.episode % EpisodesLoadTask.PACKAGE_SIZE) + EpisodesLoadTask.PACKAGE_SIZE * (forward ? 1 : -1);
                loadEpisodes(fromEpisode, forward, listener);
            } else {
                // The first load always goes forward from the block that holds the position after
                // the current episode's index. Example: index 24 gives 25, which rounds down to
                // 20.
                final int currentIndex = ArrayUtils.indexOf(mContentInfo.compilationInfo.episodes, mContentInfo.videoForPlayer.episode);
                final int fromEpisode = currentIndex + 1;
                loadEpisodes(fromEpisode - (fromEpisode % EpisodesLoadTask.PACKAGE_SIZE), true, listener);
            }
        }
    }

    /**
     * A fresh task is built for each request because an AsyncTask instance can execute only once.
     */
    private void loadEpisodes(final int fromEpisode, final boolean forward, final OnEpisodesLoadListener listener) {
        final EpisodesLoadTask epLoadTask = new EpisodesLoadTask(fromEpisode, forward, listener);
        epLoadTask.execute();
    }

    private void loadSeason(final int season, final boolean forward, final OnEpisodesLoadListener listener) {
        final SeasonLoadTask sLoadTask = new SeasonLoadTask(season, forward, listener);
        sLoadTask.execute();
    }

    @Override
    public Iterator<Video> iterator() {
        // Iterates the live array; a load that finishes later replaces the array but not this
        // iterator's view.
        return !ArrayUtils.isEmpty(mEpisodeVideos) ? new ArrayIterator<Video>(mEpisodeVideos) : EmptyIterator.emptyIterator();
    }

    /**
     * Called from doInBackground on a worker thread. Any exception it throws is caught and logged
     * by the task.
     */
    public interface EpisodesLoader {
        Video[] loadEpisodes(final int contentId, int season, int from, int to);
    }
}
