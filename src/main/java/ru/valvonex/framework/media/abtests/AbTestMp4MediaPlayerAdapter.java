/*
 * Labels the standard MediaPlayer-backed adapter for the MP4 player test, reporting
 * STANDARD_PLAYER so the base class records its selection, start, stop and error events under that
 * player.
 */
package ru.valvonex.framework.media.abtests;

import ru.valvonex.framework.media.base.MediaPlayerAdapter;
import ru.valvonex.framework.media.base.PreferredPlayer;

public class AbTestMp4MediaPlayerAdapter extends BaseAbTestMp4PlayerMediaAdapter<MediaPlayerAdapter> {

    public AbTestMp4MediaPlayerAdapter(MediaPlayerAdapter mediaAdapter) {
        super(mediaAdapter);
    }

    @Override
    protected PreferredPlayer getPreferredPlayer() {
        return PreferredPlayer.STANDARD_PLAYER;
    }
}
