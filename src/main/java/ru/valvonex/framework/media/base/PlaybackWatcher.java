/*
 * Samples the playback position on each tick of a Ticker and decides whether the player is
 * loading. That decision drives a loader view and the buffering callbacks on the session
 * controller. The last three positions are kept, and equal positions while preparing, prepared or
 * started count as a stall. start() must be called before ticks begin, and setSessionController
 * must supply a controller before any decision is made; without one, each tick only shows the
 * loader. Registered tick listeners, including the controller, are notified after each decision.
 */
package ru.valvonex.framework.media.base;

import java.util.ArrayList;
import java.util.Collection;

import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.utils.L;

public class PlaybackWatcher implements Ticker.OnTickListener {
    private PlaybackSessionController mSessionController = null;
    private final PlaybackInfoProvider mPlaybackInfoProvider;
    private final Collection<Ticker.OnTickListener> mTickListeners = new ArrayList<>();

    private Ticker mTicker = null;
    /**
     * Tracks whether startBuffering has been sent, so start and end buffering fire once per
     * transition while the loader calls repeat on every tick.
     */
    private volatile boolean mLoading = false;
    /**
     * Position history: _0 is the latest sample, and _1 and _2 are one and two ticks older.
     */
    private volatile int mPositionOnTick_0 = 0;
    private volatile int mPositionOnTick_1 = 0;
    private volatile int mPositionOnTick_2 = 0;
    private final LoaderHandler mLoaderHandler;

    public interface LoaderHandler {
        void showLoader();
        void hideLoader();
    }

    public PlaybackWatcher(final PlaybackInfoProvider playbackInfoProvider, final LoaderHandler loaderHandler, Ticker.OnTickListener tickListener) {
        mPlaybackInfoProvider = playbackInfoProvider;
        mLoaderHandler = loaderHandler;
        addOnTickListener(tickListener);
    }

    public void setSessionController(PlaybackSessionController controller) {
        // Swapping also moves the tick listener registration. Removing a null old controller does
        // nothing, and a null new one is not added.
        if (mSessionController != controller) {
            removeOnTickListener(mSessionController);
            mSessionController = controller;
            addOnTickListener(mSessionController);
        }
    }

    public void addOnTickListener(Ticker.OnTickListener listener) {
        if (listener != null) mTickListeners.add(listener);
    }

    @SuppressWarnings("SameParameterValue")
    public void removeOnTickListener(Ticker.OnTickListener listener) {
        mTickListeners.remove(listener);
    }

    private void fireOnTick() {
        for (Ticker.OnTickListener listener : mTickListeners) {
            if (listener != null) {
                listener.onTick();
            }
        }
    }

    public void start() {
        // Stopping first ensures only one Ticker drives onTick.
        stop();
        mTicker = new Ticker(this);
        mTicker.start();
    }

    public void stop() {
        if (null != mTicker) {
            mTicker.stop();
            mTicker = null;
        }
    }

    /**
     * Filling the history with the target means that if the next sample still reads msec, all
     * three values match and the tick counts as buffering. Clearing mLoading means the next stall
     * calls startBuffering again.
     */
    public void handleSeek(int msec) {
        mLoading = false;
        mPositionOnTick_0 = msec;
        mPositionOnTick_1 = msec;
        mPositionOnTick_2 = msec;
    }

    @Override
    public void onTick() {
        // shift positions
        mPositionOnTick_2 = mPositionOnTick_1;
        mPositionOnTick_1 = mPositionOnTick_0;
        mPositionOnTick_0 = mPlaybackInfoProvider.getCurrentPosition();

        if (mSessionController != null) {
            final PlaybackInfoProvider.PlaybackState state = mPlaybackInfoProvider.getPlaybackState();

            final boolean isPreparing = mSessionController.isPreparing();
            // Example: samples 12000, 12000, 12000 in the STARTED state give true; 12000, 12250,
            // 12500 give false.
            final boolean isBuffering =
                    ((state == PlaybackInfoProvider.PlaybackState.PREPARING
                    || state == PlaybackInfoProvider.PlaybackState.PREPARED
                    || state == PlaybackInfoProvider.PlaybackState.STARTED)
                    && mPositionOnTick_0 == mPositionOnTick_1
                    && mPositionOnTick_1 == mPositionOnTick_2);

            if (BaseBuildConfiguration.logTicks) {
                L.i("isPreparing: " + isPreparing + ", isBuffering: " + isBuffering);
                L.i("Position: ", mPositionOnTick_0, ", ",
                        "Position ", mTicker.TimeToTick, " ms ago: ", mPositionOnTick_1, ", ",
                        "Position ", mTicker.TimeToTick * 2L, " ms ago: ", mPositionOnTick_2
                );
            }
            // Reads as isPreparing || (!isMraid && isBuffering): preparing always shows the
            // loader, while position stalls are ignored when isMraid() is true.
            if (isPreparing || !mSessionController.isMraid() && isBuffering) {
                if (!mLoading) {
                    mSessionController.startBuffering(isPreparing);
                    mLoading = true;
                }
                mLoaderHandler.showLoader();
            } else {
                if (mLoading) {
                    mSessionController.endBuffering();
                    mLoading = false;
                }
                mLoaderHandler.hideLoader();
            }

            // Listeners are notified only when a controller is set.
            fireOnTick();
        } else {
            mLoaderHandler.showLoader();
        }
    }
}
