/*
 * Builds the video and audio renderers for a DASH manifest, starting from a manifest that has
 * already been parsed and its ManifestFetcher. When the manifest calls for it, the build first
 * blocks for up to five seconds to resolve an elapsed-realtime offset. It keeps that offset in a
 * volatile field and passes its value to both chunk sources. If an adaptation set is protected, it
 * creates a DRM session manager, with a key-request callback chosen by the content format. That
 * manager, or null, goes to both renderers and into the returned Renderers.
 */
package ru.valvonex.framework.media.exoplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.exoplayer.a.f;
import com.google.android.exoplayer.a.k;
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.dash.a.a_2;
import com.google.android.exoplayer.dash.a.e;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.drm.c;
import com.google.android.exoplayer.upstream.g;
import com.google.android.exoplayer.upstream.h;
import com.google.android.exoplayer.upstream.j;
import com.google.android.exoplayer.upstream.l;
import com.google.android.exoplayer.util.ManifestFetcher;
import com.google.android.exoplayer.util.v;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.VideoUrl;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.IoUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.NetworkUtils;

@TargetApi(16)
class ExoPlayerDashRenderersBuilder extends BaseExoPlayerManifestedRenderersBuilder<com.google.android.exoplayer.dash.a.d> {
    /**
     * The duration of {@link com.google.android.exoplayer.dash.DashChunkSource}'s live edge in milliseconds.
     */
    private static final long LIVE_EDGE_LATENCY_MS = 30000;

    /**
     * Size of one allocation unit: 64 * 1024 = 65,536 bytes. The per-track buffer limits below are
     * counted in these units.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * Video buffer limit: 200 * 65,536 = 13,107,200 bytes (12.5 MiB), passed to the video sample
     * source.
     */
    private static final int VIDEO_BUFFER_SEGMENTS = 200;
    /**
     * Audio buffer limit: 54 * 65,536 = 3,538,944 bytes (3.375 MiB). Both limits draw on one
     * shared allocator, and together they add up to 16,646,144 bytes.
     */
    private static final int AUDIO_BUFFER_SEGMENTS = 54;

    /**
     * Starts at 0 and is changed only by onTimestampResolved. That callback may run on a different
     * thread from the build, so the field is volatile to make its write visible here.
     */
    private volatile long mElapsedRealtimeOffsetMs;

    ExoPlayerDashRenderersBuilder(Handler handler, ExoPlayerListener listener) {
        super(handler, listener);
        mElapsedRealtimeOffsetMs = 0L;
    }

    /**
     * Returns a new parser on every call, typed for the dash.a.d manifests this builder consumes.
     */
    @Override
    protected e getParser() {
        return new e();
    }

    @Override
    protected ExoPlayerAdapter.Renderers buildRenderersInner(Context context, int playerType, int appVersion, String session, int contentId,
            MediaFile mediaFile, VideoUrl videoUrl, l bandwidthMeter, ManifestFetcher<com.google.android.exoplayer.dash.a.d> manifestFetcher, com.google.android.exoplayer.dash.a.d manifest) throws UnsupportedDrmException {
        // Obtain elapsed realtime offset if needed.
        if (manifest.d && (manifest.g != null)) {
            // Must run before the chunk sources are built, because each receives the current value
            // of mElapsedRealtimeOffsetMs when it is constructed. This call can block the building
            // thread for up to 5000 ms.
            elapseRealtimeOffset(bandwidthMeter, manifestFetcher, manifest);
        }

        // Check drm support if necessary.
        com.google.android.exoplayer.drm.d drmSessionManager = null;
        // With no protected adaptation set, drmSessionManager stays null and both renderers are
        // built with null.
        if (hasContentProtection(manifest)) {
            // The callbacks use MediaDrm request types marked for API 18, so on older devices
            // protected content fails here with code 2.
            if (Build.VERSION.SDK_INT < 18) {
                throw new UnsupportedDrmException(2);
            }

            if (MediaFormat.isDashWidevine(videoUrl.contentFormat)) {
                c mediaDrmCallback = new c() {
                    @Override
                    @TargetApi(18)
                    public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) {
                        return new byte[0];
                    }

                    @Override
                    @TargetApi(18)
                    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request)
                            throws IOException, UnsupportedDrmException {
                        // A null or empty default URL falls back to a fixed proxy URL.
                        String requestUrl = request.getDefaultUrl();
                        if (TextUtils.isEmpty(requestUrl)) {
                            requestUrl = "https://license-proxy.example/proxy/";
                        }
                        Uri proxyUri = Uri.parse(requestUrl);
                        // Copies scheme, authority, path and query from the chosen URL, dropping
                        // any fragment, so the parameters below follow any existing query. For
                        // example, a query x=1 becomes
                        // x=1&app_version=7&session=abc&content_id=42.
                        Uri.Builder builder = new Uri.Builder();
                        builder.scheme(proxyUri.getScheme())
                                .authority(proxyUri.getAuthority())
                                .path(proxyUri.getPath())
                                .query(proxyUri.getQuery());
                        builder.appendQueryParameter("app_version", Integer.toString(appVersion))
                                .appendQueryParameter("session", session)
                                .appendQueryParameter("content_id", Integer.toString(contentId));
                        // The asset parameter is added only when mediaFile is non-null and its
                        // mdrm_asset_id is non-empty.
                        if (mediaFile != null && !TextUtils.isEmpty(mediaFile.mdrm_asset_id)) {
                            builder.appendQueryParameter("asset", mediaFile.mdrm_asset_id);
                        }
                        // One-element arrays let the anonymous handlers record a response code and
                        // an exception. The values 0 and null mean nothing was reported.
                        final int[] rCode = {0};
                        final Exception[] rEx = {null};
                        requestUrl = builder.build().toString();

                        final byte[] response;
                        // POSTs the key request's data as application/octet-stream and reads the
                        // whole reply body into response.
                        response = NetworkUtils.handleConnection(requestUrl, "POST", "application/octet-stream", new NetworkUtils.OutputHandler() {
                            @Override
                            public byte[] getOutputBytes(OutputStream os) throws IOException {
                                return request.getData();
                            }
                        }, new NetworkUtils.InputHandler<byte[]>() {
                            @Override
                            public byte[] handleInput(InputStream is) throws IOException {
                                return IoUtils.readBytes(is, false);
                            }
                        }, new NetworkUtils.ResponseHandler() {
                            @Override
                            public void handleResponseCode(int responseCode) {
                                rCode[0] = responseCode;
                            }

                            @Override
                            public void handleException(Exception ex) {
                                rEx[0] = ex;
                            }
                        });

                        // The checks run in this order: a recorded response code wins over a
                        // recorded exception, and a body that ArrayUtils.isEmpty reports as empty
                        // fails last. Each case surfaces as UnsupportedDrmException with code 2.
                        if (rCode[0] != 0) {
                            throw new UnsupportedDrmException(2, new NetworkUtils.HttpErrorException(rCode[0]));
                        } else if (rEx[0] != null) {
                            throw new UnsupportedDrmException(2, rEx[0]);
                        } else if (ArrayUtils.isEmpty(response)) {
                            throw new UnsupportedDrmException(2);
                        }

                        return response;
                    }
                };
                // The casts on null select between overloads of d.a. mListener is cast to d.a_2,
                // which ExoPlayerListener extends, and mHandler and its looper are passed along.
                drmSessionManager = com.google.android.exoplayer.drm.d.a(
                        mHandler.getLooper(), mediaDrmCallback, (HashMap) null, mHandler, (com.google.android.exoplayer.drm.d.a_2) mListener);
            } else if (MediaFormat.isDashPlayready(videoUrl.contentFormat)) {
                c mediaDrmCallback = new c() {
                    @Override
                    @TargetApi(18)
                    public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) {
                        return new byte[0];
                    }

                    @Override
                    @TargetApi(18)
                    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request)
                            throws IOException, UnsupportedDrmException {
                        String url = request.getDefaultUrl();
                        // Unlike the other branch, this one has no fallback URL, so a null or
                        // empty default URL fails with code 2.
                        if (TextUtils.isEmpty(url)) {
                            throw new UnsupportedDrmException(2);
                        }
                        return v.a(url, request.getData(), null);
                    }
                };
                drmSessionManager = com.google.android.exoplayer.drm.d.a(
                        mHandler.getLooper(), mediaDrmCallback, (String) null, mHandler, (com.google.android.exoplayer.drm.d.a_2) mListener);
            } else {
                // Protected content in any other format is rejected with code 1.
                throw new UnsupportedDrmException(1);
            }
        }

        // Build the video renderer.
        com.google.android.exoplayer.e allocator = new com.google.android.exoplayer.e(new g(BUFFER_SEGMENT_SIZE));
        // One instance shared by the j and k.a_2 objects of both chunk sources.
        h mbwm = new h();

        DashChunkSource audioChunkSource;
        // Both chunk sources share manifestFetcher, mbwm, the live-edge latency and the offset
        // value read at this point. Their second arguments differ.
        DashChunkSource videoChunkSource = new DashChunkSource(
                manifestFetcher,
                com.google.android.exoplayer.dash.d.a(context, true, false),
                new j(context, mbwm, "!!!TEST!!!"),
                new k.a_2(mbwm),
                LIVE_EDGE_LATENCY_MS,
                mElapsedRealtimeOffsetMs,
                null,
                null,
                playerType);
        // The video and audio sample sources take buffers from the same allocator, with limits of
        // 200 and 54 units.
        f videoSampleSource = new f(
                videoChunkSource,
                allocator,
                VIDEO_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE,
                null,
                null,
                playerType);
        // drmSessionManager is null here for unprotected content.
        com.google.android.exoplayer.m videoRenderer = new com.google.android.exoplayer.m(
                context,
                videoSampleSource,
                com.google.android.exoplayer.l.a,
                1,
                5000L,
                drmSessionManager,
                true,
                mHandler, mListener, 50);
        audioChunkSource = new DashChunkSource(
                manifestFetcher,
                com.google.android.exoplayer.dash.d.a(),
                new j(context, mbwm, "!!!TEST!!!"),
                new k.a_2(mbwm),
                LIVE_EDGE_LATENCY_MS,
                mElapsedRealtimeOffsetMs,
                null,
                null,
                playerType);
        f audioSampleSource = new f(
                audioChunkSource,
                allocator,
                AUDIO_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE,
                null,
                null,
                playerType);
        com.google.android.exoplayer.k audioRenderer = new com.google.android.exoplayer.k(
                audioSampleSource,
                com.google.android.exoplayer.l.a,
                drmSessionManager,
                true,
                mHandler,
                mListener);


        // Returns the DRM session manager, possibly null, to the caller alongside the two
        // renderers.
        return new ExoPlayerAdapter.Renderers(videoRenderer, audioRenderer, drmSessionManager);
    }

    /**
     * Starts resolution through dash.a.l.a and waits on a latch with count 1. Both callbacks count
     * the latch down, so the wait ends on success, on error with the offset unchanged, or after
     * 5000 ms.
     */
    private void elapseRealtimeOffset(l bandwidthMeter,
            ManifestFetcher<com.google.android.exoplayer.dash.a.d> manifestFetcher, com.google.android.exoplayer.dash.a.d manifest) {
        final CountDownLatch offsetReadyEvent = new CountDownLatch(1);
        com.google.android.exoplayer.dash.a.l.a(bandwidthMeter, manifest.g, manifestFetcher.c(),
                new com.google.android.exoplayer.dash.a.l.b() {
                    @Override
                    public void onTimestampResolved(com.google.android.exoplayer.dash.a.k utcTiming, long elapsedRealtimeOffsetMs) {
                        mElapsedRealtimeOffsetMs = elapsedRealtimeOffsetMs;
                        offsetReadyEvent.countDown();
                    }

                    @Override
                    public void onTimestampError(com.google.android.exoplayer.dash.a.k utcTiming, IOException e) {
                        // Counting down here as well keeps the build from waiting the full timeout
                        // once resolution has already failed.
                        L.ee("Failed to resolve UtcTiming element [" + utcTiming + "]", e);
                        // Continue without an offset.
                        offsetReadyEvent.countDown();
                    }
                });
        // Wait for timestamp resolution, bounded by a timeout.
        try {
            // After a timeout or interrupt the method returns anyway. A late onTimestampResolved
            // can still overwrite the field, but chunk sources built before then keep the value
            // they received.
            offsetReadyEvent.await(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Continue without waiting any longer.
        }
    }

    /**
     * Walks the collection reached through manifest.a(0).c and skips any set whose b field is -1.
     * It returns true at the first remaining set whose a() is true, and false when none qualify,
     * including when the collection is empty.
     */
    private boolean hasContentProtection(com.google.android.exoplayer.dash.a.d manifest) {
        for (a_2 adaptationSet : manifest.a(0).c) {
            if (adaptationSet.b != -1) {
                if (adaptationSet.a()) {
                    return true;
                }
            }
        }
        return false;
    }
}
