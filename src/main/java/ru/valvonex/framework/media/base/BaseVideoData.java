/*
 * Holds the data describing one video to play: call context, content info, a trailer id, suggested
 * videos and media format classes to leave out; only ContentInfo can be replaced after
 * construction.
 */
package ru.valvonex.framework.media.base;

import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;

public abstract class BaseVideoData {
    public final RpcContext RpcContext;
    public ShortContentInfo ContentInfo;
    public final int TrailerId;
    public final Video[] WatchElseVideos;
    public final Class<? extends MediaFormat>[] ExcludedMediaTypes;


    protected BaseVideoData(final RpcContext RpcContext, final ShortContentInfo ContentInfo, final int trailerId, final Video[] watchElseVideos, final Class<? extends MediaFormat>[] ExcludedMediaTypes) {
        this.RpcContext = RpcContext;
        this.ContentInfo = ContentInfo;
        this.TrailerId = trailerId;
        this.WatchElseVideos = watchElseVideos;
        this.ExcludedMediaTypes = ExcludedMediaTypes;
    }


    /**
     * Any positive TrailerId marks a trailer; zero or a negative id means regular content.
     */
    public boolean isTrailer() {
        return (TrailerId > 0);
    }
}
