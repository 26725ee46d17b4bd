package ru.valvonex.framework.media.base;

import android.view.View;

/**
 * A player with the view it renders into.
 */
public interface MediaAdapter extends MediaPlayerProxy {
    View getView();
}
