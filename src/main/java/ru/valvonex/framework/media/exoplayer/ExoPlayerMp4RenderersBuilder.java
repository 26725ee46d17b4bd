/*
 * Builds renderers straight from a media URL without a manifest, by overriding buildRenderers
 * itself rather than buildRenderersInner. One ExtractorSampleSource reads videoUrl.url and is
 * shared by the video and audio renderers. No DRM session manager is created.
 */
package ru.valvonex.framework.media.exoplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.k;
import com.google.android.exoplayer.l;
import com.google.android.exoplayer.upstream.g;
import com.google.android.exoplayer.upstream.h;
import com.google.android.exoplayer.upstream.j;

import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.VideoUrl;

@TargetApi(16)
class ExoPlayerMp4RenderersBuilder extends BaseExoPlayerRenderersBuilder {

    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * Buffer limit: 256 * 65,536 = 16,777,216 bytes (16 MiB), shared by both tracks.
     */
    private static final int BUFFER_SEGMENT_COUNT = 256;

    ExoPlayerMp4RenderersBuilder(Handler handler, ExoPlayerListener listener) {
        super(handler, listener);
    }

    @Override
    public ExoPlayerAdapter.Renderers buildRenderers(Context context, int playerType, int appVersion, String session, int contentId,
            MediaFile mediaFile, VideoUrl videoUrl) {
        // videoUrl.url must be non-null, because Uri.parse throws on null. A new h instance is
        // made on each call.
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(
                Uri.parse(videoUrl.url), new j(context, new h(), "!!!TEST!!!"),
                new g(BUFFER_SEGMENT_SIZE), BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);
        com.google.android.exoplayer.m videoRenderer = new com.google.android.exoplayer.m(
                context,
                sampleSource,
                l.a,
                1,
                5000L,
                mHandler, mListener, 50);
        // Reads from the same sampleSource as the video renderer.
        k audioRenderer = new k(sampleSource, l.a, mHandler, mListener);
        return new ExoPlayerAdapter.Renderers(videoRenderer, audioRenderer);
    }
}
