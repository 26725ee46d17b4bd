/*
 * Extends the base player with an optional error listener and its own handling of stop reports.
 * The base class gets the given listener wrapped in IviPlayerListener2Hack, and the unwrapped
 * listener is kept for stop reports. Each overridden error callback first runs the base handling,
 * which stops playback and notifies, then passes the same error to the error listener; media
 * errors are passed as the raw PlayerError. Stop reports reach the unwrapped listener every time,
 * but base state handling runs only for stops with a finish reason.
 */
package ru.valvonex.sdk;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import org.json.JSONObject;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.base.MediaPlayerProxy;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.VersionInfo;

class IviPlayerImpl2 extends IviPlayerImpl {

    /**
     * Called in onStop without a null check, so it must not be null.
     */
    private final IviPlayerListener mPlayerListener2;

    @Nullable
    private final IviPlayerErrorListener mErrorListener;

    IviPlayerImpl2(final Activity activity, final ViewGroup playerLayout, final Integer splashBackgroundColor, final IviPlayerListener playerListener, @Nullable final IviPlayerErrorListener errorListener) {
        super(activity, playerLayout, splashBackgroundColor, new IviPlayerListener2Hack(playerListener));
        mPlayerListener2 = playerListener;
        mErrorListener = errorListener;
    }

    @Override
    public void onStop(@NonNull final MediaPlayerProxy nativePlayer, final int currentPosition, final int duration, final boolean isFinishReason) {
        // A stop without a finish reason leaves the base state untouched. The unwrapped listener
        // below is told in both cases, with the same flag.
        if (isFinishReason) {
            super.onStop(nativePlayer, currentPosition, duration, true);
        }
        mPlayerListener2.onStop(this, isFinishReason);
    }

    @Override
    public void onError(final boolean state) {
        // The base call has already stopped the player and notified the player listener before the
        // error listener is told.
        super.onError(state);
        onIviPlayerError(IviPlayerError.UNKNOWN_ERROR);
    }

    @Override
    public void onVideoInitializingFailed(final JSONObject video_info, final String reason) {
        super.onVideoInitializingFailed(video_info, reason);
        onIviPlayerError(IviPlayerErrorProvider.from(video_info, reason));
    }

    @Override
    public void onVideoTrailersUnavailable() {
        super.onVideoTrailersUnavailable();
        onIviPlayerError(IviPlayerError.TRAILERS_FOR_CONTENT_IS_UNAVAILABLE);
    }

    @Override
    public void onVideoFilesForCastUnavailable() {
        super.onVideoFilesForCastUnavailable();
        onIviPlayerError(IviPlayerError.CONTENT_FOR_CAST_IS_UNAVAILABLE);
    }

    @Override
    public void onCheckContentForCastFailed() {
        super.onCheckContentForCastFailed();
        onIviPlayerError(IviPlayerError.CONTENT_FOR_CAST_CHECKING_FAILED);
    }

    @Override
    public void onShowErrorLocation() {
        super.onShowErrorLocation();
        onIviPlayerError(IviPlayerError.INVALID_LOCATION);
    }

    @Override
    public void onReloadVideoError(final int requestErrorCode, final VersionInfo currentVersionInfo, final ShortContentInfo contentInfo, @NonNull final PlayerError error) {
        super.onReloadVideoError(requestErrorCode, currentVersionInfo, contentInfo, error);
        onIviPlayerError(IviPlayerError.VIDEO_RELOADING_FAILED);
    }

    /**
     * With no error listener, the error is only handled by the base class.
     */
    private void onIviPlayerError(final IviPlayerError error) {
        if (mErrorListener != null) {
            mErrorListener.onError(error);
        }
    }

    @Override
    public void onMediaPlayerError(ShortContentInfo contentInfo, @NonNull PlayerError error) {
        super.onMediaPlayerError(contentInfo, error);
        // This one-argument call resolves to the private overload, which passes the raw
        // PlayerError instead of a converted IviPlayerError.
        onMediaPlayerError(error);
    }

    private void onMediaPlayerError(@NonNull final PlayerError error) {
        if (mErrorListener != null) {
            mErrorListener.onPlayerError(error);
        }
    }

}
