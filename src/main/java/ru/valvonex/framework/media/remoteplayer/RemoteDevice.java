/*
 * Wraps one connected remote device and serializes the commands sent to it. Volume and
 * media-launch requests are queued on one single-thread command pool, and each task blocks in
 * asyncAwait until the device answers or the timeout passes, so at most one command is in flight
 * at a time. The current media session sits in a volatile field guarded by a lock: prepare
 * installs it, releaseMedia swaps it out, and play, pause, seek and the getters read it once and
 * ignore the call when it is null. Volume changes pushed by the device arrive through the
 * VolumeListener callbacks and are forwarded to an optional listener.
 */
package ru.valvonex.framework.media.remoteplayer;

import static ru.valvonex.framework.media.remoteplayer.RemoteCommand.COMMON_TIMEOUT;
import static ru.valvonex.framework.media.remoteplayer.RemoteCommand.LAUNCH_TIMEOUT;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

import junit.framework.Assert;

import ru.valvonex.framework.R;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.SingleThreadTaskPool;
import ru.valvonex.framework.utils.StringUtils;
import ru.valvonex.framework.utils.UniqueBlockingQueue;

public class RemoteDevice implements VolumeControl.VolumeListener {

    /**
     * Smallest change in reported volume that counts as new; with volume as a fraction, 0.50 to
     * 0.503 (difference 0.003) is ignored, while 0.50 to 0.51 is stored and reported.
     */
    private static final float CHANGE_VOLUME_PERCENT_THRESHOLD = 0.005f;

    private static final String THREAD_NAME_COMMAND_POOL = " command pool";

    /**
     * Resolved once when the class loads, through the Presenter singleton's context, so that
     * context must already exist before the first use of RemoteDevice.
     */
    private static final String UNKNOWN_DEVICE_NAME = Presenter.getInst().getApplicationContext().getString(R.string.remote_connect_unknown_device_name);

    private final ConnectableDevice mConnectableDevice;
    private final MediaPlayer mMediaPlayer;
    private final String mThreadName;
    private final boolean mHasStateSubscriptionCapability;
    private final VolumeControl mVolumeControl;
    /**
     * Runs one task at a time, and every task waits for its device reply, so a slow device delays
     * everything queued after it.
     */
    private final SingleThreadTaskPool<Runnable> mCommandPool = new SingleThreadTaskPool<>(new UniqueBlockingQueue<Runnable>());
    private volatile OnVolumeChangedListener mOnVolumeChangedListener;
    /**
     * -1 means no volume known yet. Because a real fraction differs from it by at least 1, the
     * first pushed volume always passes the threshold check in onSuccess.
     */
    private volatile float mVolume = -1f;

    /**
     * Null whenever no media is loaded, including while a launch is still pending. Readers copy it
     * to a local once, because a release may null it at any moment.
     */
    private volatile RemotePlayMediaSession mPlayMediaSession;
    private final Object mPlayMediaSessionLock = new Object();

    public RemoteDevice(@NonNull final ConnectableDevice connectableDevice,
                        @NonNull final MediaPlayer mediaPlayer) {
        mConnectableDevice = connectableDevice;
        mMediaPlayer = mediaPlayer;
        // Computed once, so later changes to the device's names don't rename the pool thread.
        mThreadName = getDeviceName() + THREAD_NAME_COMMAND_POOL;
        mHasStateSubscriptionCapability = mConnectableDevice.hasCapability("MediaControl.PlayState.Subscribe");
        mVolumeControl = mConnectableDevice.getCapability(VolumeControl.class);
        if (mVolumeControl != null) {
            // Subscribing here makes the device push volume updates to onSuccess and onError for
            // the whole lifetime of this object.
            mVolumeControl.subscribeVolume(this);
        }

        // Started last, after every field a task may read has been set.
        mCommandPool.start();
    }

    /**
     * Builds a display name of the form friendly (model number). For example, " Living Room ",
     * "TV", "X1" gives "Living Room (TV X1)", and a null friendly name with only "X1" gives
     * "(X1)". Emojis are then filtered out, and an empty result falls back to the localized
     * unknown-device name.
     */
    public static String makeDeviceName(final ConnectableDevice connectableDevice) {
        String deviceName;
        final String friendlyName = connectableDevice.getFriendlyName();
        final String modelName = connectableDevice.getModelName();
        final String modelNumber = connectableDevice.getModelNumber();

        final StringBuilder deviceNameBuilder = friendlyName != null ? new StringBuilder(friendlyName.trim()) : new StringBuilder();
        if (!TextUtils.isEmpty(modelName) || !TextUtils.isEmpty(modelNumber)) {
            if (deviceNameBuilder.length() > 0) {
                deviceNameBuilder.append(" ");
            }
            deviceNameBuilder.append("(");

            if (!TextUtils.isEmpty(modelName)) {
                deviceNameBuilder.append(modelName.trim());
                if (!TextUtils.isEmpty(modelNumber)) {
                    deviceNameBuilder.append(" ").append(modelNumber.trim());
                }
            } else {
                // Cannot fail, because the outer condition ensures modelNumber is non-empty
                // whenever modelName is empty.
                Assert.assertFalse(TextUtils.isEmpty(modelNumber));
                deviceNameBuilder.append(modelNumber.trim());
            }
            deviceNameBuilder.append(")");
        }
        deviceName = StringUtils.filterEmojis(deviceNameBuilder.toString());
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = UNKNOWN_DEVICE_NAME;
        }
        return deviceName;
    }

    public String getDeviceName() {
        return makeDeviceName(this.mConnectableDevice);
    }

    public boolean hasVolumeControl() {
        return mVolumeControl != null;
    }

    /**
     * Returns at once; the command runs later on the pool and is skipped entirely when the device
     * has no volume control.
     */
    public void setVolume(final float volumePercent) {
        if (mVolumeControl != null) {
            mCommandPool.submit(new Runnable() {
                @Override
                public void run() {
                    new RemoteCommand<Object, ResponseListener<Object>>() {

                        @Override
                        protected ResponseListenerFactory<Object, ResponseListener<Object>> getListenerFactory() {
                            return ResponseListenerFactory.OBJECT_LISTENER_FACTORY;
                        }

                        @Override
                        protected void command(final ResponseListener<Object> response) {
                            mVolumeControl.setVolume(volumePercent, response);
                        }

                        @Override
                        public void handleError(final ServiceCommandError error) {
                            // NOP
                        }

                        @Override
                        public void handleValue(final Object value) {
                            // Records the requested level without notifying the listener, so an
                            // echo of the same value from the subscription falls under the
                            // threshold and is not reported again.
                            mVolume = volumePercent;
                        }
                    }.asyncAwait(COMMON_TIMEOUT);
                }
            });
        }
    }

    public float getVolume() {
        return mVolume;
    }

    public void volumeUp() {
        if (mVolumeControl != null) {
            mCommandPool.submit(new Runnable() {
                @Override
                public void run() {
                    new RemoteCommand<Object, ResponseListener<Object>>() {

                        @Override
                        protected ResponseListenerFactory<Object, ResponseListener<Object>> getListenerFactory() {
                            return ResponseListenerFactory.OBJECT_LISTENER_FACTORY;
                        }

                        @Override
                        protected void command(final ResponseListener<Object> response) {
                            mVolumeControl.volumeUp(response);
                        }

                        @Override
                        public void handleError(final ServiceCommandError error) {
                            // NOP
                        }

                        @Override
                        public void handleValue(final Object value) {
                            // NOP
                        }
                    }.asyncAwait(COMMON_TIMEOUT);
                }
            });
        }
    }

    public void volumeDown() {
        if (mVolumeControl != null) {
            mCommandPool.submit(new Runnable() {
                @Override
                public void run() {
                    new RemoteCommand<Object, ResponseListener<Object>>() {

                        @Override
                        protected ResponseListenerFactory<Object, ResponseListener<Object>> getListenerFactory() {
                            return ResponseListenerFactory.OBJECT_LISTENER_FACTORY;
                        }

                        @Override
                        protected void command(final ResponseListener<Object> response) {
                            mVolumeControl.volumeDown(response);
                        }

                        @Override
                        public void handleError(final ServiceCommandError error) {
                            // NOP
                        }

                        @Override
                        public void handleValue(final Object value) {
                            // NOP
                        }
                    }.asyncAwait(COMMON_TIMEOUT);
                }
            });
        }
    }

    @Override
    public void onSuccess(final Float newVolume) {
        // Math.abs with the -1 sentinel makes the very first report always pass this check.
        if (Math.abs(newVolume - mVolume) > CHANGE_VOLUME_PERCENT_THRESHOLD) {
            mVolume = newVolume;
            // Read into a local once, because disconnect may set the field to null between the
            // check and the call.
            final OnVolumeChangedListener onVolumeChangedListener = mOnVolumeChangedListener;
            if (onVolumeChangedListener != null) {
                onVolumeChangedListener.onRemoteDeviceVolumeChanged(mVolume);
            }
        }
    }

    @Override
    public void onError(final ServiceCommandError error) {
        L.e(error, error.getCode(), error.getPayload());
    }

    public void setVolumeChangedListener(final OnVolumeChangedListener onVolumeChangedListener) {
        this.mOnVolumeChangedListener = onVolumeChangedListener;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final RemoteDevice that = (RemoteDevice) o;
        // Equality and the hash both rest only on the device id, so two wrappers around the same
        // device are treated as equal.
        return getConnectableDevice().getId().equals(that.getConnectableDevice().getId());
    }

    @Override
    public int hashCode() {
        return getConnectableDevice().getId().hashCode();
    }

    @NonNull
    public ConnectableDevice getConnectableDevice() {
        return mConnectableDevice;
    }

    public void prepare(final int appVersion,
                        @NonNull final VersionInfo versionInfo,
                        @NonNull final MediaInfo mediaInfo,
                        @NonNull final OnPreparedListener onPreparedListener,
                        @NonNull final PlayStateListener playStateListener,
                        @NonNull final OnReleasedListener onReleasedListener,
                        @NonNull final RemoteDeviceErrorListener errorListener) {

        // Bound to the main looper, so the session's callbacks run on the UI thread whatever
        // thread calls prepare.
        final Handler callbackHandler = new Handler(Looper.getMainLooper());

        mCommandPool.submit(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName(mThreadName);
                // Holding the lock for the whole launch means another thread calling releaseMedia
                // waits until the launch replies or LAUNCH_TIMEOUT passes. releaseMedia called
                // from this same thread re-enters the lock freely.
                synchronized (mPlayMediaSessionLock) {
                    if (!isReleased()) {
                        // Clears the queue and queues the old session's release, so the release
                        // runs before this task's second pass.
                        releaseMedia(); // тут состояние потоков может быть не определённым
                        // Resubmitting this same runnable makes it run again after the queued
                        // release. On that pass isReleased is true and the launch proceeds.
                        mCommandPool.submit(this); // поэтому возвращаемся к очереди и остальное делаем когда точно знаем состояние потоков
                    } else {
                        Assert.assertNull(mPlayMediaSession);
                        new RemoteCommand<MediaPlayer.MediaLaunchObject, MediaPlayer.LaunchListener>() {
                            @Override
                            protected ResponseListenerFactory<MediaPlayer.MediaLaunchObject, MediaPlayer.LaunchListener> getListenerFactory() {
                                return ResponseListenerFactory.MEDIA_LAUNCH_LISTENER_FACTORY;
                            }

                            @Override
                            protected void command(final MediaPlayer.LaunchListener response) {
                                // The false flag is passed to playMedia as its second argument.
                                mMediaPlayer.playMedia(mediaInfo, false, response);
                            }

                            @Override
                            public void handleError(final ServiceCommandError error) {
                                errorListener.onError(error);
                            }

                            @Override
                            public void handleValue(final MediaPlayer.MediaLaunchObject value) {
                                // Installed from the launch callback, so until the reply arrives
                                // isReleased stays true and playback calls are ignored.
                                mPlayMediaSession = new RemotePlayMediaSession(appVersion, versionInfo, mediaInfo, value, mHasStateSubscriptionCapability, callbackHandler,
                                        onPreparedListener, onReleasedListener, playStateListener, errorListener);
                                mPlayMediaSession.onMediaLoaded();
                            }
                        }.asyncAwait(LAUNCH_TIMEOUT);
                    }
                }
            }
        });
    }

    public void disconnect() {
        // Cleared first, so volume pushes that arrive during teardown reach no listener.
        mOnVolumeChangedListener = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking form, because the pool is stopped right after and a queued release
                // might never run.
                releaseMedia(true);
                mCommandPool.stop();
                try {
                    if (mConnectableDevice.isConnected()) {
                        mConnectableDevice.disconnect();
                    }
                } catch (Exception ex) {
                    L.e(ex);
                }
            }
        }, "remote_device_disconnect").start();
    }

    /**
     * Swaps the session out under the lock, so exactly one caller gets a given session to release,
     * and every reader sees null from then on. The queue is cleared in both modes, which drops any
     * pending volume or prepare tasks. When blocked is false, the release itself is queued behind
     * whatever task is running now.
     */
    private void releaseMedia(final boolean blocked) {
        final RemotePlayMediaSession playMediaSession;
        synchronized (mPlayMediaSessionLock) {
            playMediaSession = mPlayMediaSession;
            mPlayMediaSession = null;
        }
        // Runs even when there was no session.
        mCommandPool.clear();
        if (playMediaSession != null) {
            if (blocked) {
                playMediaSession.release(mMediaPlayer);
            } else {
                mCommandPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        playMediaSession.release(mMediaPlayer);
                    }
                });
            }
        }
    }

    public void releaseMedia() {
        releaseMedia(false);
    }

    public void play(int seenSeconds) {
        RemotePlayMediaSession playMediaSession = mPlayMediaSession;
        if (playMediaSession != null) {
            playMediaSession.play(seenSeconds);
        }
    }

    public void pause() {
        RemotePlayMediaSession playMediaSession = mPlayMediaSession;
        if (playMediaSession != null) {
            playMediaSession.pause();
        }
    }

    public void seekTo(final int position) {
        RemotePlayMediaSession playMediaSession = mPlayMediaSession;
        if (playMediaSession != null) {
            playMediaSession.seekTo(position);
        }
    }

    public int getDuration() {
        final RemotePlayMediaSession playMediaSession = mPlayMediaSession;
        // 0 means no session is loaded.
        return playMediaSession == null ? 0 : playMediaSession.getDuration();
    }

    public int getCurrentPosition() {
        final RemotePlayMediaSession playMediaSession = mPlayMediaSession;
        // -1 means no session is loaded, which tells it apart from position 0.
        return playMediaSession == null ? -1 : playMediaSession.getPosition();
    }

    public boolean isPlaying() {
        final RemotePlayMediaSession playMediaSession = mPlayMediaSession;
        return playMediaSession != null && playMediaSession.isPlaying();
    }

    /**
     * True both before the first prepare and while a launch is still awaiting its reply.
     */
    public boolean isReleased() {
        return mPlayMediaSession == null;
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface PlayStateListener {
        /**
         * Called through the main-looper handler created in prepare.
         */
        void onPlayStateChange(@NonNull MediaControl.PlayStateStatus status);
    }

    public interface OnReleasedListener {
        /**
         * Receives the MediaInfo of the session that was released.
         */
        void onReleased(MediaInfo mediaInfo);
    }

    public interface RemoteDeviceErrorListener {
        /**
         * Receives launch errors reported by the device, and session errors passed on by
         * RemotePlayMediaSession.
         */
        void onError(ServiceCommandError error);
    }

    public interface OnVolumeChangedListener {
        /**
         * Called on the thread that delivers the device's volume push, not on the command pool.
         */
        void onRemoteDeviceVolumeChanged(float volumePercent);
    }
}
