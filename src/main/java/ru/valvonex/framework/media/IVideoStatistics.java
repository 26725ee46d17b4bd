package ru.valvonex.framework.media;

import ru.valvonex.framework.model.AdvProblemContext;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.VideoFull;

/**
 * Statistics of one content playback. Times are in seconds unless named otherwise.
 */
public interface IVideoStatistics {
    void tick(RpcContext rpcContext, VideoFull videoFull, Video video, boolean isTrailer,
              int watchTimeSec, int watchTimeStartSec, int videoDurationSec);

    void sendBufferedEvent(RpcContext rpcContext, String quality, int currentTime, int durationInSec, int seconds);

    void sendSeekBufferingTime(RpcContext rpcContext, String quality, int currentTimeInMs, int durationInSec, int seconds);

    void sendBufferingStartEvent(RpcContext rpcContext, String quality, int currentTime, int seconds);

    void sendStartLoadingTime(RpcContext rpcContext, String quality, int currentTime, int durationInSec, int seconds);

    void sendVideoWatched(RpcContext rpcContext, int videoId, boolean isTrailer);

    void sendVideoFinish(RpcContext rpcContext, VideoFull videoFull, int watchTimeSec, int watchTimeStartSec);

    void sendVideoPause(VideoFull videoFull);

    void sendVideoLinkNotValid(VideoFull videoFull);

    void sendError(RpcContext rpcContext, Video video, String contentUrl, boolean isTrailer, String errorType, int advErrorId);

    void sendError(RpcContext rpcContext, Video video, String contentUrl, String errorType, int advErrorId);

    void sendAdvError(AdvProblemContext advProblemContext);

    void sendKbs(RpcContext rpcContext, int kbs);
}
