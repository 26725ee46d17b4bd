/*
 * Labels the ExoPlayer-backed media adapter for the MP4 player test, reporting EXO_PLAYER so the
 * base class records its selection, start, stop and error events under that player.
 */
package ru.valvonex.framework.media.abtests;

import ru.valvonex.framework.media.base.PreferredPlayer;
import ru.valvonex.framework.media.exoplayer.ExoPlayerAdapter;

public class AbTestMp4ExoPlayerAdapter extends BaseAbTestMp4PlayerMediaAdapter<ExoPlayerAdapter> {

    public AbTestMp4ExoPlayerAdapter(ExoPlayerAdapter mediaAdapter) {
        super(mediaAdapter);
    }

    @Override
    protected PreferredPlayer getPreferredPlayer() {
        return PreferredPlayer.EXO_PLAYER;
    }
}
