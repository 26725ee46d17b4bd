/*
 * Plays video onto a SurfaceView this adapter creates and owns, on top of BaseMediaAdapter.
 * Surface callbacks are not acted on directly: each becomes a message, and handleMessage does the
 * work under mLock. A created surface is stored and passed to updateSurface, or it starts
 * preparing. A size change may finish a held-back seek and start. A destroyed surface tears the
 * player down. Opening the player needs a surface first, and after preparing the surface is
 * resized to the video, with the pending seek and start held until the surface reports that size.
 * Subclasses supply the raw start, pause, seek and surface hookup.
 */
package ru.valvonex.framework.media.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import junit.framework.Assert;

import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;

public abstract class BaseSurfacedMediaAdapter extends BaseMediaAdapter implements SurfaceHolder.Callback {
    /**
     * Message codes for the three surface callbacks, posted by the callbacks and dispatched in
     * handleMessage.
     */
    private static final int MSG_SURFACE_CHANGED = 1;
    private static final int MSG_SURFACE_CREATED = 2;
    private static final int MSG_SURFACE_DESTROYED = 3;

    private final SurfaceView mView;
    /**
     * Written while handling surface messages and read inside UI-thread runnables, hence volatile;
     * while it is null, initPlayer refuses to open the player.
     */
    protected volatile SurfaceHolder mSurfaceHolder = null;
    /**
     * Set by pauseInner so that the next startInner reports a resume instead of a fresh play; init
     * and uninitInner clear it.
     */
    private volatile boolean mIsPaused = false;

    /**
     * Last size reported by surfaceChanged; afterPrepare and onSurfaceChanged compare it with the
     * video size to decide when playback may go on.
     */
    private volatile int mSurfaceWidth;
    private volatile int mSurfaceHeight;

    /**
     * True from init until initInner or onSurfaceCreated consumes it, so the view is re-laid out
     * at most once per init.
     */
    private boolean mNeedToInvalidateSurface;

    protected BaseSurfacedMediaAdapter(Context context, Looper looper) {
        super(looper);
        mView = new VideoSurfaceView(context);
        // Registering here routes this view's surface lifecycle events to the callbacks below.
        mView.getHolder().addCallback(this);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void init(final int contentId, final int bitrate, @NonNull final VersionInfo versionInfo,
                     final String transport, final int position, @NonNull MediaFile mediaFile, @NonNull VideoUrl videoUrl,
                     @Nullable String serialName) {
        // Both flags are reset before the base init runs, so state left by an earlier video does
        // not carry over.
        mNeedToInvalidateSurface = true;
        mIsPaused = false;
        super.init(contentId, bitrate, versionInfo, transport, position, mediaFile, videoUrl, serialName);
    }

    @Override
    protected void uninitInner() {
        mIsPaused = false;
        super.uninitInner();
    }

    @Override
    protected boolean initInner(Context context, String videoUrl) {
        // Re-layout the surface once after a new init
        if (mNeedToInvalidateSurface) {
            mNeedToInvalidateSurface = false;
            // requestLayout and invalidate are view calls, so they are posted to the UI thread;
            // the new layout lets onMeasure fit the current video size.
            BaseUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mView.requestLayout();
                    mView.invalidate();
                }
            }, mView);
        }

        // Returns true whether or not a layout was requested.
        return true;
    }

    @Override
    protected boolean initPlayer(Context context) {
        L.dTag("Back", "Opening video", " ", this);

        // A false result while mSurfaceHolder is still null reports that the surface has not
        // arrived yet.
        boolean result = mSurfaceHolder != null;
        if (!result) L.dTag("Back", "Surface is not inited yet!");
        return result;
    }

    @Override
    protected void afterInitPlayer(Context context) {
        // The surface may have been destroyed in the meantime, so the holder is checked before
        // updateSurface attaches it.
        if (mSurfaceHolder != null) {
            updateSurface(mSurfaceHolder);
        }
    }

    @Override
    protected void afterPrepare() {
        L.dTag("Back", "Seek to: ", getPositionToSeekAfterPrepare(), " ", this,
                " width: ", mVideoWidth, " height: ", mVideoHeight);
        L.dTag("Back", "Surface width: ", mSurfaceWidth, " surface height: ", mSurfaceHeight);
        // With a valid video size, afterPrepareInner runs here only if the surface already matches
        // it. Otherwise onSurfaceChanged applies the pending seek and start once the resized
        // surface arrives. A zero or negative size skips resizing and goes on at once.
        if (setSurfaceSize(mVideoWidth, mVideoHeight)) {
            if (mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight) {
                afterPrepareInner(false);
            }
        } else {
            afterPrepareInner(false);
        }
    }

    /**
     * Subclass hook that starts the underlying player; startInner calls it after any needed seek.
     */
    protected abstract void startInnerInner();

    @Override
    protected final void startInner(int positionMs) {
        // Seeks only for a non-negative position that differs from the current one, so -1, or the
        // position already playing, skips the seek and just starts.
        if (positionMs >= 0 && positionMs != getCurrentPositionInner()) {
            seekToInnerInner(positionMs);
        }
        startInnerInner();
        // After a pause the listeners hear a resume; otherwise they hear a play from positionMs.
        if (mIsPaused) {
            mIsPaused = false;
            processResume();
        } else {
            processPlay(positionMs);
        }
    }

    protected abstract void pauseInnerInner();

    @Override
    protected final void pauseInner() {
        // The flag is set before the subclass pauses, so a start that follows counts as a resume.
        mIsPaused = true;
        pauseInnerInner();
    }

    protected abstract void seekToInnerInner(int positionMs);

    @Override
    protected boolean seekToInner(int positionMs) {
        // A negative position fails the assertion here, while startInner treats a negative
        // position as "no seek".
        Assert.assertTrue(positionMs >= 0);
        seekToInnerInner(positionMs);
        // Always reports success; onSurfaceChanged uses this result to decide whether to call
        // processSeekStart.
        return true;
    }

    /**
     * Posts setFixedSize to the UI thread only when both sides are positive, and returns that
     * check. The result does not mean the resize happened: the holder is read only when the
     * runnable runs, and it may be null by then.
     */
    private boolean setSurfaceSize(final int videoWidth, final int videoHeight) {
        final boolean isSizeValid = videoWidth > 0 && videoHeight > 0;
        if (isSizeValid) {
            BaseUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final SurfaceHolder surfaceHolder = mSurfaceHolder;
                    if (surfaceHolder != null) {
                        surfaceHolder.setFixedSize(videoWidth, videoHeight);
                    }
                }
            }, mView);
        }
        return isSizeValid;
    }

    /**
     * Stores the new video size, which onMeasure and the surface-match checks read, and asks the
     * surface for that fixed size.
     */
    protected void updateVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        setSurfaceSize(mVideoWidth, mVideoHeight);
    }

    /**
     * Subclass hook that attaches the player to the given holder; callers pass only a holder they
     * have just checked.
     */
    protected abstract void updateSurface(SurfaceHolder surfaceHolder);

    /**
     * A SurfaceView that keeps the video's aspect ratio and sends headset and media keys to the
     * adapter.
     */
    private class VideoSurfaceView extends SurfaceView {
        public VideoSurfaceView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Starts from the size the parent allows, then shrinks one side to match the video
            // ratio. For example, a 1920x1080 video in a 1000x1000 box gives 1920*1000 >
            // 1000*1080, so the height becomes 1000*1080/1920 = 562.
            int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
            int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
            // Until a video size is known, the default measurement is kept as it is.
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                if (mVideoWidth * height > width * mVideoHeight) {
                    height = width * mVideoHeight / mVideoWidth;
                } else if (mVideoWidth * height < width * mVideoHeight) {
                    width = height * mVideoWidth / mVideoHeight;
                }
            }
            setMeasuredDimension(width, height);
        }


        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouchEvent(MotionEvent ev) {
            // Touch and trackball events are reported as unhandled and are never consumed by this
            // view.
            return false;
        }


        @Override
        public boolean onTrackballEvent(MotionEvent ev) {
            return false;
        }


        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Keys act only on a prepared player that has not been released, and this is checked
            // under mLock.
            synchronized (mLock) {
                if (!isReleased() && mIsPrepared) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            // Headset hook and play/pause toggle playback and consume the key.
                            if (isPlayingInner()) {
                                pause();
                            } else {
                                start();
                            }
                            return true;

                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            // Stop only pauses, and the key still goes on to the default handling.
                            pause();
                            break;
                    }
                }
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    // ////////////////////////////
    //
    // Surface callbacks
    //
    // ///////////////////////////

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Only a message is queued here; the holder travels in it to onSurfaceCreated.
        sendMessage(MSG_SURFACE_CREATED, surfaceHolder);
    }

    private void onSurfaceCreated(SurfaceHolder surfaceHolder) {
        synchronized (mLock) {
            // The holder is stored even when the player is released, so a later initPlayer can
            // find it.
            mSurfaceHolder = surfaceHolder;
            if (!isReleased()) {
                // A surface that is not valid is stored but not attached.
                if (mSurfaceHolder.getSurface().isValid()) {
                    updateSurface(mSurfaceHolder);
                }
            } else if (!mIsStarting && getVideoUrl() != null) {
                mNeedToInvalidateSurface = false;
                startPrepare(mView.getContext());
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        sendMessage(MSG_SURFACE_CHANGED, width, height);
    }

    private void onSurfaceChanged(int width, int height) {
        synchronized (mLock) {
            // The size is recorded in every state, so afterPrepare can compare against it later.
            mSurfaceWidth = width;
            mSurfaceHeight = height;

            // Only a prepared player whose video size equals the new surface size finishes the
            // work that afterPrepare held back.
            if (!isReleased() && mIsPrepared // player is prepared for playback
                    && mVideoWidth == mSurfaceWidth && mVideoHeight == mSurfaceHeight) {

                boolean needToStart = getNeedToStartAfterPrepare();
                int positionAfterPrepare = getPositionToSeekAfterPrepare();
                // Cleared before use, so a later surface change does not seek again. For example,
                // a pending 30000 ms seeks there; with no pending start it reports a seek start,
                // and with one it starts and reports play at 30000.
                resetPositionToSeekAfterPrepare();
                if (positionAfterPrepare >= 0) {
                    final boolean seeked = seekToInner(positionAfterPrepare);
                    if (seeked && !needToStart) {
                        processSeekStart(positionAfterPrepare);
                    }
                }
                // A start requested before preparing finished runs now, as afterPrepareInner does.
                if (needToStart) {
                    resetNeedToStartAfterPrepare();
                    startInner();
                    processPlay(positionAfterPrepare);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Surface messages are handled here and then still passed to the base handler, whose
        // result is returned.
        switch (msg.what) {
            case MSG_SURFACE_CHANGED:
                onSurfaceChanged(msg.arg1, msg.arg2);
                break;

            case MSG_SURFACE_CREATED:
                onSurfaceCreated((SurfaceHolder) msg.obj);
                break;

            case MSG_SURFACE_DESTROYED:
                onSurfaceDestroyed();
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        sendMessage(MSG_SURFACE_DESTROYED);
    }

    private void onSurfaceDestroyed() {
        synchronized (mLock) {
            // The holder is cleared first so initPlayer fails until a new surface arrives; a
            // player that is still live is torn down by doneInner because it has lost its output.
            mSurfaceHolder = null;

            if (!isReleased()) {
                doneInner();
                L.dTag("Back", "Media player is null");
            }
        }
    }
}
