package ru.valvonex.framework.model.vigo;

/**
 * A playback VIGO is not told of: ads, or VIGO switched off.
 */
public class FakeVigoPlaybackSession implements VigoPlaybackSession {
    @Override
    public void stop() {
    }
}
