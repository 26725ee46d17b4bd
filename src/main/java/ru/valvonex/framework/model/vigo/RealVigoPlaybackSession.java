package ru.valvonex.framework.model.vigo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.valvonex.framework.media.base.MediaPositionProvider;
import ru.valvonex.framework.utils.L;

/**
 * A playback VIGO is told of. Stopping it sends the stop event with the position reached.
 */
public class RealVigoPlaybackSession implements VigoPlaybackSession {

    private static final ExecutorService NOTIFY_EXECUTOR = Executors.newSingleThreadExecutor();

    private final int mSessionId;
    private final MediaPositionProvider mPositionProvider;
    private final VigoQuality mQuality;
    private boolean mStopped = false;

    public RealVigoPlaybackSession(int sessionId, MediaPositionProvider positionProvider, VigoQuality quality) {
        mSessionId = sessionId;
        mPositionProvider = positionProvider;
        mQuality = quality;
    }

    @Override
    public synchronized void stop() {
        if (mStopped) {
            return;
        }
        mStopped = true;
        final int position = mPositionProvider.getCurrentPosition();
        NOTIFY_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    VigoRequester.requestNotify(mSessionId, position, mQuality, null, 1f, 1f,
                            VigoEventType.STOP, 0, false, null, null);
                } catch (Exception e) {
                    L.e(e);
                }
            }
        });
    }
}
