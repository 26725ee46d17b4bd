package ru.valvonex.framework.media.base;

public interface PreferredPlayerProvider {
    PreferredPlayer getPreferredPlayer();

    MediaAdapter wrapMediaAdapter(MediaAdapter adapter);
}
