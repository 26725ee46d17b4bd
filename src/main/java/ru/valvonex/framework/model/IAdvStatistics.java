package ru.valvonex.framework.model;

import ru.valvonex.framework.media.adv.AdvBlock;
import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.VideoFull;

/**
 * Statistics of the advertising shown during a playback.
 */
public interface IAdvStatistics {
    void tick(RpcContext rpcContext, VideoFull videoFull, int number, AdvBlock.Type type, Adv adv, int eventTime);

    void onVideoCompletion(AdvBlock.Type type, Adv adv);

    void onVideoClose(Adv adv);

    void sendAdvStart(AdvBlock.Type type, Adv adv);

    void sendAdvClicked(int rpcContextId, AdvBlock.Type type, Adv adv);

    void sendAdvWatched(RpcContext rpcContext, VideoFull videoFull, int number, Adv adv);

    void sendMidrollWatched(VideoFull videoFull);

    void sendPostrollWatched(VideoFull videoFull);

    void send25Percent(Adv adv);

    void send50Percent(Adv adv);

    void send75Percent(Adv adv);

    void send100Percent(AdvBlock.Type type, Adv adv);

    void sendAdvClose(Adv adv);

    void sendAdvSkip(AdvBlock.Type type);

    void sendFiveSecondPoint(Adv adv);

    void sendAdriverPixel(Adv adv);
}
