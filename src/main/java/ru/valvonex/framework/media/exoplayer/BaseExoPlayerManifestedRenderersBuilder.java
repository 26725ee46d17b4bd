package ru.valvonex.framework.media.exoplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.upstream.UriLoadable;
import com.google.android.exoplayer.upstream.l;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.VideoUrl;

/**
 * Basic exo player renderers builder class for manifested data sources.
 * Provides fetching of manifest before calling buildRenderersInner.
 */
@TargetApi(16)
abstract class BaseExoPlayerManifestedRenderersBuilder<M> extends BaseExoPlayerRenderersBuilder {

    /**
     * Milliseconds to wait for the manifest callback. If neither the manifest nor an error arrives
     * in time, buildRenderers throws TimeoutException.
     */
    protected static final int WAIT_TIMEOUT = 5000;

    // set by the manifest callback on the handler thread
    private volatile M mManifest = null;
    // set by the manifest callback on the handler thread
    private volatile Exception mManifestError = null;

    protected BaseExoPlayerManifestedRenderersBuilder(Handler handler, ExoPlayerListener listener) {
        super(handler, listener);
    }

    @Override
    public ExoPlayerAdapter.Renderers buildRenderers(final Context context, final int token,
                                                     final int appVersion, final String session,
                                                     final int contentId, final MediaFile mediaFile,
                                                     final VideoUrl videoUrl)
            throws Exception {
        final DefaultUriDataSource dataSource = new DefaultUriDataSource(context, USER_AGENT);
        // The parser from the subclass decides the manifest type M. The same data source is reused
        // later for the media itself.
        final ManifestFetcher<M> fetcher = new ManifestFetcher<M>(videoUrl.url, dataSource, getParser());
        // Count of 1, so whichever callback fires first releases the waiting thread. The callbacks
        // run on mHandler's looper, so this method must not be called on that looper's thread;
        // otherwise the callback cannot run until the wait ends.
        final CountDownLatch manifestReadyEvent = new CountDownLatch(1); // to handle possible error
        // from exoplayer library synchronously
        fetcher.singleLoad(mHandler.getLooper(), new ManifestFetcher.ManifestCallback<M>() {
            @Override
            public void onSingleManifest(M manifest) {
                mManifest = manifest;
                manifestReadyEvent.countDown();
            }

            @Override
            public void onSingleManifestError(IOException e) {
                mManifestError = e;
                manifestReadyEvent.countDown();
            }
        });
        try {
            // The wait ends on countdown or timeout; an interrupt is passed on. Only the two
            // fields below decide the outcome, so a return with neither set is a timeout.
            manifestReadyEvent.await(WAIT_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // keep the interrupt status and report cancellation to the caller
            Thread.currentThread().interrupt();
            throw e;
        }
        // A recorded error takes precedence over a manifest.
        if (mManifestError != null) {
            throw mManifestError;
        } else if (mManifest == null) {
            throw new TimeoutException();
        } else {
            // Subclasses receive the same data source and fetcher that loaded the manifest, along
            // with the manifest itself.
            return buildRenderersInner(context, token, appVersion, session, contentId, mediaFile,
                    videoUrl, dataSource, fetcher, mManifest);
        }
    }

    @SuppressWarnings("UnusedParameters")
    protected abstract ExoPlayerAdapter.Renderers buildRenderersInner(
            Context context, int token, int appVersion, String session, int contentId,
            MediaFile mediaFile, VideoUrl videoUrl, l dataSource, ManifestFetcher<M> fetcher, M manifest)
            throws Exception;

    protected abstract UriLoadable.Parser<M> getParser();
}
