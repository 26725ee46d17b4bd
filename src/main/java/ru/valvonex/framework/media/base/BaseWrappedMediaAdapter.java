/*
 * Decorates another MediaAdapter: each method here forwards to the adapter passed to the
 * constructor, which is required to be non-null. Every listener setter first runs the listener
 * through an overridable get…Listener hook. A subclass can swap or wrap a listener there, while
 * the defaults pass it through unchanged. Playback commands, state queries and size queries go
 * straight through, and the wrapper keeps no playback state of its own.
 */
package ru.valvonex.framework.media.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import junit.framework.Assert;

import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;

public abstract class BaseWrappedMediaAdapter<A extends MediaAdapter> implements MediaAdapter {
    /**
     * The wrapped adapter; the constructor assertion guarantees it is non-null from then on.
     */
    protected final A mMediaAdapter;

    protected BaseWrappedMediaAdapter(@NonNull final A mediaAdapter) {
        Assert.assertNotNull(mediaAdapter);
        mMediaAdapter = mediaAdapter;
    }

    @NonNull
    public A getMediaAdapter() {
        return mMediaAdapter;
    }

    @Override
    public View getView() {
        // The wrapped adapter's view is the one shown; the wrapper adds no view of its own.
        return mMediaAdapter.getView();
    }

    @Override
    public boolean isRemote() {
        return mMediaAdapter.isRemote();
    }

    /**
     * Hooks for subclasses: each default returns the listener exactly as given, null included, and
     * the matching setter hands that result to the wrapped adapter.
     */
    protected MediaPlayerProxy.OnStartPreparingListener getOnStartPreparingListener(final MediaPlayerProxy.OnStartPreparingListener listener) {
        return listener;
    }

    protected MediaPlayerProxy.OnPreparedListener getOnPreparedListener(final MediaPlayerProxy.OnPreparedListener listener) {
        return listener;
    }

    protected MediaPlayerProxy.OnBufferingUpdateListener getOnBufferingUpdateListener(final MediaPlayerProxy.OnBufferingUpdateListener listener) {
        return listener;
    }

    protected MediaPlayerProxy.OnCompletionListener getOnCompletionListener(final MediaPlayerProxy.OnCompletionListener listener) {
        return listener;
    }

    protected MediaPlayerProxy.OnErrorListener getOnErrorListener(final MediaPlayerProxy.OnErrorListener listener) {
        return listener;
    }

    protected MediaPlayerProxy.BufferingListener getBufferingListener(final MediaPlayerProxy.BufferingListener listener) {
        return listener;
    }

    protected MediaPlayerProxy.PlaybackListener getPlaybackListener(final MediaPlayerProxy.PlaybackListener listener) {
        return listener;
    }

    protected MediaPlayerProxy.SeekListener getSeekListener(final MediaPlayerProxy.SeekListener listener) {
        return listener;
    }

    @Override
    public void setOnStartPreparingListener(final MediaPlayerProxy.OnStartPreparingListener listener) {
        // Wrapping happens at set time, so a hook override affects only listeners set through this
        // wrapper, not ones set on the inner adapter directly.
        mMediaAdapter.setOnStartPreparingListener(getOnStartPreparingListener(listener));
    }

    @Override
    public void setOnPreparedListener(final MediaPlayerProxy.OnPreparedListener listener) {
        mMediaAdapter.setOnPreparedListener(getOnPreparedListener(listener));
    }

    @Override
    public void setOnBufferingUpdateListener(final MediaPlayerProxy.OnBufferingUpdateListener listener) {
        mMediaAdapter.setOnBufferingUpdateListener(getOnBufferingUpdateListener(listener));
    }

    @Override
    public void setOnCompletionListener(final MediaPlayerProxy.OnCompletionListener listener) {
        mMediaAdapter.setOnCompletionListener(getOnCompletionListener(listener));
    }

    @Override
    public void setOnErrorListener(final MediaPlayerProxy.OnErrorListener listener) {
        mMediaAdapter.setOnErrorListener(getOnErrorListener(listener));
    }

    @Override
    public void setBufferingListener(final MediaPlayerProxy.BufferingListener listener) {
        mMediaAdapter.setBufferingListener(getBufferingListener(listener));
    }

    @Override
    public void setPlaybackListener(final MediaPlayerProxy.PlaybackListener listener) {
        mMediaAdapter.setPlaybackListener(getPlaybackListener(listener));
    }

    @Override
    public void setSeekListener(final MediaPlayerProxy.SeekListener listener) {
        mMediaAdapter.setSeekListener(getSeekListener(listener));
    }

    @Override
    public void init(int contentId, int bitrate, @NonNull VersionInfo versionInfo, String transport, int position, @NonNull MediaFile mediaFile, @NonNull VideoUrl videoUrl, @Nullable String serialName) {
        // Initialization goes straight through, and the wrapper keeps no copy of these arguments.
        mMediaAdapter.init(contentId, bitrate, versionInfo, transport, position, mediaFile, videoUrl, serialName);
    }

    @Override
    public int getVideoWidth() {
        return mMediaAdapter.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mMediaAdapter.getVideoHeight();
    }

    @Override
    public void start() {
        // Playback commands are not filtered here; any checks on state are left to the wrapped
        // adapter.
        mMediaAdapter.start();
    }

    @Override
    public void start(int positionMs) {
        mMediaAdapter.start(positionMs);
    }

    @Override
    public void pause() {
        mMediaAdapter.pause();
    }

    @Override
    public void seekTo(int positionMs) {
        mMediaAdapter.seekTo(positionMs);
    }

    @Override
    public void stop() {
        mMediaAdapter.stop();
    }

    @Override
    public boolean isPlaying() {
        // State, position and size queries all report the wrapped adapter's values.
        return mMediaAdapter.isPlaying();
    }

    @Override
    public boolean isReleased() {
        return mMediaAdapter.isReleased();
    }

    @Override
    public int getDuration() {
        return mMediaAdapter.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mMediaAdapter.getCurrentPosition();
    }
}
