/*
 * Immutable result of loading a video's content. It holds the shared BaseVideoData fields plus the
 * version info and the full video description obtained for it.
 */
package ru.valvonex.framework.media.base;

import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.VideoFull;

/**
 * Класс для хранения полученных данные по контенту
 */
public class VideoOutputData extends BaseVideoData {

    /**
     * Fields share their types' names and are set once in the constructor.
     */
    public final VersionInfo VersionInfo;
    public final VideoFull VideoFull;

    public VideoOutputData(RpcContext rpcContext, VersionInfo versionInfo, ShortContentInfo shortContentInfo, int videoId, VideoFull videoFull, Video[] videos, Class<? extends MediaFormat>[] mediaFormats) {
        super(rpcContext, shortContentInfo, videoId, videos, mediaFormats);
        VersionInfo = versionInfo;
        VideoFull = videoFull;
    }
}
