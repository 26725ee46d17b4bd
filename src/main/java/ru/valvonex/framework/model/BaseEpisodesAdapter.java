/*
 * Base list adapter for a title's episodes that keeps no list of its own: counts, items and paging
 * requests all go to an EpisodesHolder built from the content info and a loader. Subclasses can
 * remap list positions to holder indexes through getIndex and getPosition, and must wrap load
 * listeners through getEpisodesLoadListener. A click on a row looks up that episode's video and
 * passes it to the registered listener.
 */
package ru.valvonex.framework.model;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import junit.framework.Assert;

import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;

public abstract class BaseEpisodesAdapter
		extends BaseAdapter
		implements
			AdapterView.OnItemClickListener,
			EpisodesProvider {

	public static interface OnEpisodeClickListener {
		public void onEpisodeClick(Video video);
	}

	protected final ShortContentInfo mContentInfo;
	protected final EpisodesHolder mEpisodesHolder;
	private OnEpisodeClickListener mOnEpisodeClickListener = null;

	protected BaseEpisodesAdapter(ShortContentInfo contentInfo, EpisodesHolder.EpisodesLoader loader) {
		// Both arguments are required; a null fails this assertion at construction rather than
		// later inside EpisodesHolder.
		Assert.assertNotNull("contentInfo == null : 4028818A5313DC1B01531774620E0003",
				contentInfo);
		Assert.assertNotNull("loader == null : 4028818A5313DC1B0153177481D80004",
				loader);

		this.mContentInfo = contentInfo;
		this.mEpisodesHolder = new EpisodesHolder(mContentInfo, loader);
	}

	protected void setOnEpisodeClickListener(OnEpisodeClickListener listener) {
		this.mOnEpisodeClickListener = listener;
	}

	@Override
	public int getCount() {
		return mEpisodesHolder.getCount();
	}

	@Override
	public long getItemId(int position) {
		Video video = getItem(position);
		// A position with no loaded video yields id 0 instead of failing.
		return video != null ? video.id : 0;
	}

	@Override
	public Video getItem(int position) {
		return mEpisodesHolder.getEpisodeVideo(getIndex(position));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Nothing happens if this row's episode is not loaded or no listener has been set.
		Video video = mEpisodesHolder.getEpisodeVideo(getIndex(position));

		if (video != null && mOnEpisodeClickListener != null) {
			mOnEpisodeClickListener.onEpisodeClick(video);
		}
	}

	/**
	 * Identity mapping by default. A subclass that shifts rows overrides this and getPosition as a
	 * pair, so each stays the inverse of the other.
	 */
	protected int getIndex(int position) {
		return position;
	}

	protected int getPosition(int index) {
		return index;
	}

	@Override
	public ShortContentInfo getContentInfo() {
		return mContentInfo;
	}

	@Override
	public boolean hasNextEpisodes() {
		return mEpisodesHolder.hasNextEpisodes();
	}

	@Override
	public boolean hasPrevEpisodes() {
		return mEpisodesHolder.hasPrevEpisodes();
	}

	@Override
	public void loadNextEpisodes(OnEpisodesLoadListener listener) {
		mEpisodesHolder.loadNextEpisodes(getEpisodesLoadListener(listener));
	}

	@Override
	public void loadPrevEpisodes(OnEpisodesLoadListener listener) {
		mEpisodesHolder.loadPrevEpisodes(getEpisodesLoadListener(listener));
	}

	@Override
	public Video getNextEpisode(boolean isMovie) {
		return mEpisodesHolder.getNextEpisode(isMovie);
	}

	protected abstract OnEpisodesLoadListener getEpisodesLoadListener(OnEpisodesLoadListener listener);
}
