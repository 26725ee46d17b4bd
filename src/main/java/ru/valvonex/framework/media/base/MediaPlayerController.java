package ru.valvonex.framework.media.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;

/**
 * Drives a MediaPlayerProxy; each call may be carried out later on another thread.
 */
public interface MediaPlayerController {
    void init(@NonNull MediaPlayerProxy mediaPlayer, int token, int appVersion, @NonNull VersionInfo versionInfo,
              String sessionId, int contentId, @NonNull MediaFile file, @NonNull VideoUrl url, @Nullable String title);

    void start(@NonNull MediaPlayerProxy mediaPlayer);

    void start(@NonNull MediaPlayerProxy mediaPlayer, int position);

    void pause(@NonNull MediaPlayerProxy mediaPlayer);

    void seekTo(@NonNull MediaPlayerProxy mediaPlayer, int pos);

    void stop(@NonNull MediaPlayerProxy mediaPlayer);
}
