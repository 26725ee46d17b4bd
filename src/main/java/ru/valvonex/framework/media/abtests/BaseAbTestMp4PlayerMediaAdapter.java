/*
 * Wraps another media adapter and intercepts its prepared, playback and error callbacks to report
 * A/B test events for the player that a subclass names. Construction reports the player as
 * selected. Each listener handed to the wrapped adapter is replaced by one that records an event
 * and then forwards to the original listener, if there is one. The prepared flag lets an error
 * report say whether playback had already started.
 */
package ru.valvonex.framework.media.abtests;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.base.BaseWrappedMediaAdapter;
import ru.valvonex.framework.media.base.MediaAdapter;
import ru.valvonex.framework.media.base.MediaPlayerProxy;
import ru.valvonex.framework.media.base.PreferredPlayer;

public abstract class BaseAbTestMp4PlayerMediaAdapter<A extends MediaAdapter> extends BaseWrappedMediaAdapter<A> {

    private static final String UNKNOWN_ERROR = "(unknown)";

    /**
     * Set when prepare completes and never cleared, so any later error is reported as happening
     * after start.
     */
    private boolean mWasPrepared = false;

    protected BaseAbTestMp4PlayerMediaAdapter(A mediaAdapter) {
        super(mediaAdapter);

        // getPreferredPlayer runs here before subclass fields are initialised, so implementations
        // must not read instance state; both shown subclasses return a constant.
        AbTestMp4Player.recordSelected(getPreferredPlayer());
    }

    protected abstract PreferredPlayer getPreferredPlayer();

    @Override
    protected MediaPlayerProxy.OnPreparedListener getOnPreparedListener(final MediaPlayerProxy.OnPreparedListener listener) {
        return new MediaPlayerProxy.OnPreparedListener() {
            @Override
            public void onPrepared(@NonNull MediaPlayerProxy player, int duration) {
                // Set before forwarding, so an error raised from inside the forwarded callback
                // already counts as started.
                mWasPrepared = true;
                AbTestMp4Player.recordStarted(getPreferredPlayer());
                if (listener != null) {
                    listener.onPrepared(player, duration);
                }
            }
        };
    }

    @Override
    protected MediaPlayerProxy.PlaybackListener getPlaybackListener(final MediaPlayerProxy.PlaybackListener listener) {
        return new MediaPlayerProxy.PlaybackListener() {

            @Override
            public void onPlay(@NonNull MediaPlayerProxy player, int position, int duration) {
                // Play, pause and resume are forwarded without recording anything.
                if (listener != null) {
                    listener.onPlay(player, position, duration);
                }
            }

            @Override
            public void onPause(@NonNull MediaPlayerProxy player, int position, int duration) {
                if (listener != null) {
                    listener.onPause(player, position, duration);
                }
            }

            @Override
            public void onResume(@NonNull MediaPlayerProxy player, int position, int duration) {
                if (listener != null) {
                    listener.onResume(player, position, duration);
                }
            }

            @Override
            public void onStop(@NonNull MediaPlayerProxy player, int position, int duration, boolean endReached) {
                // The stop is recorded before the original listener runs, with endReached passed
                // through unchanged.
                AbTestMp4Player.recordStopped(getPreferredPlayer(), duration, endReached);
                if (listener != null) {
                    listener.onStop(player, position, duration, endReached);
                }
            }

        };
    }

    @Override
    protected MediaPlayerProxy.OnErrorListener getOnErrorListener(final MediaPlayerProxy.OnErrorListener listener) {
        return new MediaPlayerProxy.OnErrorListener() {
            @Override
            public boolean onError(@Nullable MediaPlayerProxy mp, int framework_error, @NonNull PlayerError extra) {
                // A null extra is reported as "(unknown)"; with no listener the method returns
                // false, leaving the error unhandled.
                AbTestMp4Player.recordError(getPreferredPlayer(), extra != null ? extra.toString() : UNKNOWN_ERROR, mWasPrepared);
                return listener != null && listener.onError(mp, framework_error, extra);
            }
        };
    }
}
