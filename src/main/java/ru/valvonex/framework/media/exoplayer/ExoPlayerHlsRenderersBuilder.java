/*
 * Builds renderers for a manifest of type h. The parsed manifest goes into videoSource, which
 * sampleSource wraps, and that single sample source is read by both the video and the audio
 * renderer. No DRM session manager is created, so Renderers is built from the two renderers alone.
 */
package ru.valvonex.framework.media.exoplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.b.b;
import com.google.android.exoplayer.b.c;
import com.google.android.exoplayer.b.h;
import com.google.android.exoplayer.b.i;
import com.google.android.exoplayer.b.j;
import com.google.android.exoplayer.e;
import com.google.android.exoplayer.k;
import com.google.android.exoplayer.upstream.g;
import com.google.android.exoplayer.upstream.l;
import com.google.android.exoplayer.upstream.m;
import com.google.android.exoplayer.util.ManifestFetcher;

import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.VideoUrl;

@TargetApi(16)
class ExoPlayerHlsRenderersBuilder extends BaseExoPlayerManifestedRenderersBuilder<h> {

    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * Buffer limit: 256 * 65,536 = 16,777,216 bytes (16 MiB), taken in 65,536-byte units from an
     * allocator created fresh for each build.
     */
    private static final int BUFFER_SEGMENT_COUNT = 256;

    ExoPlayerHlsRenderersBuilder(Handler handler, ExoPlayerListener listener) {
        super(handler, listener);
    }

    @Override
    protected m.a_2<h> getParser() {
        // A new parser on each call, declared as m.a_2<h> so its output matches the manifest type
        // this builder consumes.
        return new i();
    }

    @Override
    protected ExoPlayerAdapter.Renderers buildRenderersInner(Context context, int playerType, int appVersion, String session, int contentId,
            MediaFile mediaFile, VideoUrl videoUrl, l bandwidthMeter, ManifestFetcher<h> manifestFetcher, h manifest) throws MediaCodecUtil.DecoderQueryException {
        // mbwm goes both into the j instance and directly into videoSource as a separate argument.
        com.google.android.exoplayer.upstream.h mbwm = new com.google.android.exoplayer.upstream.h();
        com.google.android.exoplayer.b.l videoEvaluator = new com.google.android.exoplayer.b.l();
        c videoSource = new c(
                true,
                new com.google.android.exoplayer.upstream.j(context, mbwm, "!!!TEST!!!"),
                manifest,
                b.a(context),
                mbwm,
                videoEvaluator,
                1);
        j sampleSource = new j(videoSource, new e(new g(BUFFER_SEGMENT_SIZE)),
                BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE, null, null, playerType);

        // Video and audio share sampleSource, so the whole 16 MiB limit covers both tracks
        // together.
        com.google.android.exoplayer.m videoRenderer = new com.google.android.exoplayer.m(
                context,
                sampleSource,
                com.google.android.exoplayer.l.a,
                1,
                5000L,
                mHandler, mListener, 50);
        k audioRenderer = new k(sampleSource, com.google.android.exoplayer.l.a, mHandler, mListener);

        return new ExoPlayerAdapter.Renderers(videoRenderer, audioRenderer);
    }
}
