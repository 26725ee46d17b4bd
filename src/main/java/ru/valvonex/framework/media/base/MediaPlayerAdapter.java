/*
 * Drives Android's MediaPlayer behind the adapter hooks of BaseSurfacedMediaAdapter. initInner
 * resolves the source to either a parsed remote Uri or a file descriptor with offset and length.
 * initPlayer then creates the player and registers this object for its callbacks, and prepare sets
 * the data source and starts asynchronous preparation. Each callback runs under the shared mLock
 * and is forwarded only when it comes from the current player, so events from a released player
 * are dropped. doneInner clears the player field before resetting and releasing the player, which
 * also makes isReleased true.
 */
package ru.valvonex.framework.media.base;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import junit.framework.Assert;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.drm.DrmInitializer;
import ru.valvonex.framework.media.drm.UrlBinder;
import ru.valvonex.framework.model.exception.ExceptionManager;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.VerimatrixUtils;

public class MediaPlayerAdapter extends BaseSurfacedMediaAdapter implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    private static final String TAG = MediaPlayerAdapter.class.getSimpleName();

    /**
     * Volatile because it is read outside mLock, for example by isReleased, while initPlayer and
     * doneInner replace it.
     */
    private volatile MediaPlayer mPlayer;
    private final UrlBinder mUrlBinder;
    private final DrmInitializer mDrmInitializer;
    private FileDescriptor mFileDescriptor;
    /**
     * Stays open for as long as mFileDescriptor is in use, since the descriptor belongs to this
     * stream; the next successful local init closes and replaces it.
     */
    private FileInputStream mFileInputStream;
    /**
     * Bytes from the offset to the end of the file, or -1 when no local source is set.
     */
    private long mFileLength;
    private Uri mUri;


    public MediaPlayerAdapter(@NonNull Context context, Looper looper, @Nullable UrlBinder urlBinder, @Nullable DrmInitializer drmInitializer) {
        super(context, looper);
        mPlayer = null;
        mUrlBinder = urlBinder;
        mDrmInitializer = drmInitializer;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Local example: a 10,000-byte file with offset 1,000 gives mFileLength 9,000, which is later
     * passed to setDataSource together with that offset. On any failure the error is reported, the
     * descriptor and length are reset, and false is returned without calling the base init.
     */
    @Override
    protected boolean initInner(final Context context, final String filePath) {
        final VideoUrl videoUrl = getVideoUrl();
        Assert.assertNotNull(videoUrl);
        if (!videoUrl.isLocal()) {
            mFileDescriptor = null;
            mFileLength = -1;
            mUri = Uri.parse(videoUrl.url);
        } else {
            File file = new File(videoUrl.url);
            try {
                final FileInputStream fileInputStream = new FileInputStream(file);
                // If getFD throws, the new stream is closed here because it was never stored, and
                // the exception goes on to the outer handler.
                try {
                    mFileDescriptor = fileInputStream.getFD();
                } catch (IOException e) {
                    fileInputStream.close();
                    throw e;
                }
                // The previous stream is closed only after the new descriptor is obtained, so a
                // failed open leaves the old stream as it was.
                if (mFileInputStream != null) {
                    try {
                        mFileInputStream.close();
                    } catch (IOException ignore) {}
                }
                mFileInputStream = fileInputStream;
                mFileLength = file.length() - videoUrl.offset;
            } catch (Exception e) {
                L.ee(e);
                final VersionInfo versionInfo = getVersionInfo();
                ExceptionManager.getInstance().handleException(e, getAppVersion(), versionInfo != null ? versionInfo.subsite_id : -1,
                        "Error when set video path to MediaPlayer; File path: " + videoUrl);
                mFileDescriptor = null;
                mFileLength = -1;
                return false;
            }
        }
        return super.initInner(context, filePath);
    }

    @Override
    protected void doneInner() {
        // The field is cleared before release, so callbacks from this player fail the mp ==
        // mPlayer check and isReleased turns true; errors from reset or release are ignored.
        final MediaPlayer player = mPlayer;
        mPlayer = null;
        if (player != null) {
            try {
                player.reset();
                player.release();
            } catch (Exception ignore) {}
        }
    }

    @Override
    protected String getDeviceId(Context context, int type) {
        return VerimatrixUtils.getDeviceId(context, type);
    }

    @Override
    protected UrlBinder getUrlBinder(Context context) {
        return mUrlBinder;
    }

    @Override
    protected DrmInitializer getDrmInitializer(Context context) {
        return mDrmInitializer;
    }

    /**
     * Returns true only when the base init succeeds and either a Uri or a descriptor is available,
     * and in that case every listener of the new player points at this adapter.
     */
    @Override
    protected boolean initPlayer(Context context) {
        if (super.initPlayer(context)) {
            if (mUri == null && mFileDescriptor == null) {
                L.dTag("Back", "We have not video source!");
            } else {
                mPlayer = new MediaPlayer();
                // Set before any data source or prepare call, as MediaPlayer expects for the
                // stream type.
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setScreenOnWhilePlaying(true);
                mPlayer.setOnBufferingUpdateListener(this);
                mPlayer.setOnPreparedListener(this);
                mPlayer.setOnSeekCompleteListener(this);
                mPlayer.setOnCompletionListener(this);
                mPlayer.setOnInfoListener(this);
                mPlayer.setOnErrorListener(this);
                mPlayer.setOnVideoSizeChangedListener(this);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isReleased() {
        return mPlayer == null;
    }

    /**
     * Requires initPlayer to have created the player. prepareAsync returns at once and the outcome
     * arrives through onPrepared, which calls processPrepared, so this method itself always
     * returns null.
     */
    @Override
    protected PlayerError prepare(final Context context) throws IOException, IllegalStateException {
        Assert.assertNotNull(mPlayer);
        final VideoUrl videoUrl = getVideoUrl();
        if (!videoUrl.isLocal()) {
            Assert.assertNotNull(mUri);
            mPlayer.setDataSource(context, mUri);
        } else {
            Assert.assertNotNull(mFileDescriptor);
            // Data is read from the descriptor starting at videoUrl.offset, for mFileLength bytes.
            mPlayer.setDataSource(mFileDescriptor, videoUrl.offset, mFileLength);
        }
        mPlayer.prepareAsync();
        return null;
    }

    /**
     * Width, height and duration are stored before the base call, so they are already set when it
     * runs.
     */
    @Override
    protected void afterPrepare() {
        Assert.assertNotNull(mPlayer);
        mVideoWidth = mPlayer.getVideoWidth();
        mVideoHeight = mPlayer.getVideoHeight();
        mDuration = mPlayer.getDuration();
        super.afterPrepare();
    }

    @Override
    protected boolean isPlayingInner() {
        Assert.assertNotNull(mPlayer);
        return mPlayer.isPlaying();
    }

    @Override
    protected int getCurrentPositionInner() {
        Assert.assertNotNull(mPlayer);
        return mPlayer.getCurrentPosition();
    }

    @Override
    protected void startInner() {
        startInner(-1);
    }

    /**
     * Exceptions from start, like those from stop, are swallowed, while pause and seek let theirs
     * propagate.
     */
    @Override
    protected void startInnerInner() {
        Assert.assertNotNull(mPlayer);
        try {
            mPlayer.start();
        } catch (Exception ignore) { }
    }

    @Override
    protected void pauseInnerInner() {
        Assert.assertNotNull(mPlayer);
        mPlayer.pause();
    }

    @Override
    protected void seekToInnerInner(int msec) {
        Assert.assertNotNull(mPlayer);
        mPlayer.seekTo(msec);
    }

    @Override
    protected void stopInner() {
        Assert.assertNotNull(mPlayer);
        try {
            mPlayer.stop();
        } catch (Exception ignore) { }
    }

    @Override
    protected void updateSurface(SurfaceHolder holder) {
        Assert.assertNotNull(mPlayer);
        mPlayer.setDisplay(holder);
    }

    /**
     * Callbacks can come from another thread; holding mLock and comparing with mPlayer keeps a
     * released or replaced player from reaching the processing methods.
     */
    @Override
    public void onPrepared(final MediaPlayer mp) {
        synchronized (mLock) {
            if (mp == mPlayer) {
                processPrepared();
            }
        }
    }

    @Override
    public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
        synchronized (mLock) {
            if (mp == mPlayer) {
                processBufferingUpdate(percent);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
        synchronized (mLock) {
            if (mp == mPlayer) {
                updateVideoSize(width, height);
            }
        }
    }

    @Override
    public void onSeekComplete(final MediaPlayer mp) {
        synchronized (mLock) {
            if (mp == mPlayer) {
                processSeekComplete();
            }
        }
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        synchronized (mLock) {
            if (mp == mPlayer) {
                processCompletion();
            }
        }
    }

    /**
     * Handles only buffering start and end, reporting them as consumed with true; other info types
     * and events from a stale player return false.
     */
    @Override
    public boolean onInfo(final MediaPlayer mp, final int infoType, final int extra) {
        synchronized (mLock) {
            if (mp != mPlayer) {
                return false;
            }
            switch (infoType) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    processBufferingStart();
                    return true;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    processBufferingEnd();
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Returning true for the current player marks the error as handled, so MediaPlayer does not go
     * on to call onCompletion; an error from a stale player returns false.
     */
    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        synchronized (mLock) {
            if (mp == mPlayer) {
                if (notifyError(MediaPlayerError.get(what, extra))) {}
            } else {
                return false;
            }
        }
        return true;
    }
}
