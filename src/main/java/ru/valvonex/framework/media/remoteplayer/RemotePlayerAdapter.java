/*
 * Adapts the base media adapter lifecycle to a RemoteDevice so that a cast session behaves like a
 * local player. initPlayer builds a MediaInfo for the video URL, prepare hands it to the device
 * with this object as all four listeners, and playback calls are forwarded to the device. The view
 * is a static cast icon and the video size is reported as 0. Device callbacks become the base
 * class's process* notifications under mLock, with the previously stored play state choosing the
 * transition.
 */
package ru.valvonex.framework.media.remoteplayer;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;

import ru.valvonex.framework.R;
import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.base.BaseMediaAdapter;
import ru.valvonex.framework.media.base.MediaPlayerError;
import ru.valvonex.framework.media.drm.DrmInitializer;
import ru.valvonex.framework.media.drm.UrlBinder;

public class RemotePlayerAdapter extends BaseMediaAdapter
        implements
        RemoteDevice.OnPreparedListener,
        RemoteDevice.OnReleasedListener,
        RemoteDevice.PlayStateListener,
        RemoteDevice.RemoteDeviceErrorListener {
    private static final String TAG = RemotePlayerAdapter.class.getSimpleName();

    /**
     * Every MediaInfo is built with this MIME type whatever the URL.
     */
    private static final String URL_MIME_TYPE = "video/mp4";

    private final RemoteDevice mRemoteDevice;
    private final ImageView mImageView;
    private String mTitle = null;

    //Последняя известная неотрицательная позиция воспроизведения на удалённом устройстве
    private volatile int mLastKnownPosition;

    //Позиция, на которую последний раз был запрошен переход (-1, если не запрашивался)
    private volatile int mCurrentSeekingPosition;

    //Состояние воспроизведения на удалённом устройстве
    private volatile MediaControl.PlayStateStatus mPlayStateStatus;

    private volatile MediaInfo mMediaInfo;

    public RemotePlayerAdapter(@NonNull Context context, Looper looper, @NonNull RemoteDevice remoteDevice) {
        super(looper);

        mRemoteDevice = remoteDevice;

        mImageView = new ImageView(context);
        mImageView.setImageResource(R.drawable.cast_ic_notification_on);
        mImageView.setScaleType(ImageView.ScaleType.CENTER);
    }

    @Override
    public View getView() {
        return mImageView;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected boolean getNeedToStartAfterPrepare() {
        return false;
    }

    @Override
    protected void setNeedToStartAfterPrepare(boolean value) {
        //nothing to do
    }

    @Override
    protected boolean initInner(Context context, String title) {
        mTitle = title;
        mCurrentSeekingPosition = -1;
        return true;
    }

    /**
     * Local state is cleared before the device is released, so isReleased turns true at once and a
     * later onReleased finds mMediaInfo null and does nothing.
     */
    @Override
    protected void doneInner() {
        mLastKnownPosition = -1;
        mCurrentSeekingPosition = -1;
        mMediaInfo = null;
        mRemoteDevice.releaseMedia();
    }

    @Override
    protected void uninitInner() {
        mTitle = null;
    }

    @Override
    protected String getDeviceId(Context context, int appVersion) {
        return null;
    }

    @Override
    protected UrlBinder getUrlBinder(Context context) {
        return null;
    }

    @Override
    protected DrmInitializer getDrmInitializer(Context context) {
        return null;
    }

    @Override
    protected boolean initPlayer(Context context) {
        mMediaInfo = new MediaInfo.Builder(getVideoUrl().url, URL_MIME_TYPE).setTitle(mTitle).build();
        return true;
    }

    @Override
    protected PlayerError prepare(Context context) throws Exception {
        // Returns no error here; readiness is reported later through onPrepared.
        mRemoteDevice.prepare(getAppVersion(), getVersionInfo(), mMediaInfo, this, this, this, this);
        return null;
    }

    @Override
    protected void afterPrepare() {
        mDuration = mRemoteDevice.getDuration();
        resetPositionToSeekAfterPrepare();
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    protected boolean isPlayingInner() {
        return mRemoteDevice.isPlaying();
    }

    /**
     * Negative readings are ignored and the last known position is returned instead. Example:
     * after seeking to 30000, a reading of 29500 keeps mCurrentSeekingPosition at 30000, while
     * 30200 resets it to -1.
     */
    @Override
    protected int getCurrentPositionInner() {
        final int currentPosition = mRemoteDevice.getCurrentPosition();
        if (currentPosition >= 0) {
            mLastKnownPosition = currentPosition;
            // Playback has moved past the requested target, so the seek is done.
            if (currentPosition > mCurrentSeekingPosition) {
                mCurrentSeekingPosition = -1;
            }
        }
        return mLastKnownPosition;
    }

    @Override
    public boolean isReleased() {
        return (mMediaInfo == null);
    }

    @Override
    protected void startInner() {
        startInner(0);
    }

    /**
     * From Paused, the start time travels with the play request; otherwise only a seek is sent,
     * skipped when that position is already being sought. Either way the start time becomes the
     * pending seek.
     */
    @Override
    protected void startInner(int startTimeMS) {
        if (mPlayStateStatus == MediaControl.PlayStateStatus.Paused) {
            mRemoteDevice.play(startTimeMS);
        } else {
            if ((mCurrentSeekingPosition != startTimeMS)) {
                mRemoteDevice.seekTo(startTimeMS);
            }
        }
        mCurrentSeekingPosition = startTimeMS;
    }

    @Override
    protected void pauseInner() {
        mRemoteDevice.pause();
    }

    /**
     * Returns false and sends nothing when the device is already at positionMS or already seeking
     * there.
     */
    @Override
    protected boolean seekToInner(int positionMS) {
        if ((mLastKnownPosition != positionMS) && (mCurrentSeekingPosition != positionMS)) {
            mRemoteDevice.seekTo(positionMS);
            mCurrentSeekingPosition = positionMS;
            return true;
        }
        return false;
    }

    @Override
    protected void stopInner() {
        //nothing to do, stop is handled in onReleased
    }

    /**
     * The switch compares newState with the previous state, which is overwritten only afterwards.
     * Playing after Paused is a resume, after anything else a new play; leaving Buffering for
     * Playing or Finished first ends buffering; Finished counts as completion only after Playing,
     * Paused or Buffering, so a repeated Finished is not reported again.
     */
    @Override
    public void onPlayStateChange(MediaControl.PlayStateStatus newState) {
        synchronized (mLock) {
            switch (newState) {
                case Playing:
                    if (mPlayStateStatus == MediaControl.PlayStateStatus.Buffering) {
                        processBufferingEnd();
                    }
                    if (mPlayStateStatus == MediaControl.PlayStateStatus.Paused) {
                        processResume();
                    } else {
                        processPlay(-1);
                    }
                    break;
                case Paused:
                    processPause();
                    break;
                case Finished:
                    if (mPlayStateStatus == MediaControl.PlayStateStatus.Buffering) {
                        processBufferingEnd();
                    }
                    if ((mPlayStateStatus == MediaControl.PlayStateStatus.Playing)
                            || (mPlayStateStatus == MediaControl.PlayStateStatus.Paused)
                            || (mPlayStateStatus == MediaControl.PlayStateStatus.Buffering)) {
                        processCompletion();
                    }
                    break;
                case Buffering:
                    processBufferingStart();
                    break;
            }
            mPlayStateStatus = newState;
        }
    }

    /**
     * Runs under mLock like the state callbacks, so errors and state changes are handled one at a
     * time.
     */
    @Override
    public void onError(ServiceCommandError error) {
        synchronized (mLock) {
            switch (error.getCode()) {
                case 2001:
                case 2002:
                case 2103:
                    //в данном случае уведомлять о неизвестной ошибке не стоит
                    break;
                default:
                    notifyError(MediaPlayerError.UNKNOWN);
                    break;
            }
        }
    }

    @Override
    public void onPrepared() {
        processPrepared();
    }

    /**
     * Acts only when the released media has the same URL as the current one, so a callback for
     * earlier media is ignored; a stop is reported, at the current position, only if playback was
     * in the Playing state.
     */
    @Override
    public void onReleased(MediaInfo mediaInfo) {
        synchronized (mLock) {
            if ((mMediaInfo != null) && (mMediaInfo.getUrl().equals(mediaInfo.getUrl()))) {
                if (mPlayStateStatus == MediaControl.PlayStateStatus.Playing) {
                    processStop(getCurrentPosition());
                }
            }
        }
    }

    @Override
    public boolean isRemote() {
        return true;
    }
}
