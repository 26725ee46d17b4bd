/*
 * Immutable input for loading a video's content. It holds the shared BaseVideoData fields plus
 * whether recommendations should load and whether the request is for casting.
 */
package ru.valvonex.framework.media.base;

import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;

//используется для входных данных для получения контента
public class VideoInputData extends BaseVideoData {
    /**
     * Public final flags, each set once in the constructor.
     */
    public final boolean NeedLoadRecommendation;
    public final boolean IsForCast;

    public VideoInputData(RpcContext rpcContext, ShortContentInfo shortContentInfo, int videoDbId, Video[] videos,
                          Class<? extends MediaFormat>[] mediaFormats, boolean isNeedLoadRecommendation, boolean isForCast) {
        super(rpcContext, shortContentInfo, videoDbId, videos, mediaFormats);
        NeedLoadRecommendation = isNeedLoadRecommendation;
        IsForCast = isForCast;
    }
}
