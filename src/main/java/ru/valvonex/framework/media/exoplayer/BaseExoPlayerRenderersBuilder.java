package ru.valvonex.framework.media.exoplayer;

import android.annotation.TargetApi;
import android.os.Handler;

/**
 * Basic exo player renderers builder class.
 */
@TargetApi(16)
abstract class BaseExoPlayerRenderersBuilder implements ExoPlayerAdapter.RenderersBuilder {

    /**
     * Sent as the user agent by data sources that subclasses create.
     */
    protected static final String USER_AGENT = "!!!TEST!!!";
    // This is the maximum number of frames that have to be dropped
    // before a warning should be notified to the application.
    protected static final int    MAX_DROPPED_FRAME_COUNT_TO_NOTIFY = 50;
    protected static final long   ALLOWED_JOINING_TIME_MS           = 5000;

    protected final Handler          mHandler;
    protected final ExoPlayerListener mListener;

    /**
     * Subclasses use the handler's looper for manifest callbacks, and pass the listener on to the
     * renderers they build.
     */
    protected BaseExoPlayerRenderersBuilder(Handler handler, ExoPlayerListener listener) {
        mHandler  = handler;
        mListener = listener;
    }
}
