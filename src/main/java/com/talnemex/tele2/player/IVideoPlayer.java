package com.talnemex.tele2.player;

import android.support.annotation.Nullable;

import com.talnemex.tele2.models.bradbury.DeviceConfig;

/**
 * Интерфейс для всех видеоплееров. Должен уметь:
 * - выступать в роли источника событий для слушателей
 * - принимать конфиг устройства
 * - проигрывать видео по url
 * - менять качество видео
 * - возвращать состояние player
 */

public interface IVideoPlayer {
    /**
     * In LivePlayer the url is only stored here and is used by the next start().
     */
    void setVideoPath(String url);

    void start();

    void stop();

    void pause();

    /**
     * LivePlayer passes scaleType straight to BradburyPlayer, so the value is shared by all
     * players.
     */
    void scaleMode(int scaleType);

    int getScaleMode();

    int getCurrentPosition();

    int getDuration();

    void seekTo(int msec);

    /**
     * In LivePlayer this and isPause() read one state shared by every instance, not this player's
     * own.
     */
    boolean isPlaying();

    boolean isPause();

    /**
     * In LivePlayer this is true in exactly the same states as isPlaying().
     */
    boolean canSendStatistic();

    void addVideoListener(IVideoPlayerListener listener);

    void removeVideoListener(IVideoPlayerListener listener);

    /**
     * Добавление токена для получения ссылки на видео
     *
     * @param token - token
     */
    void addToken(String token);

    /**
     * Получить состояние {@link com.galbero.sdkhls.BradburyPlayer}
     *
     * @return состояние {@link com.galbero.sdkhls.BradburyPlayer}
     */
    int getState();

    /**
     * Устанавливаем конфиг устройства с параметрами качества видео и звука
     *
     * @param config - конфиг устройства
     */
    void setDeviceConfig(DeviceConfig config);

    /**
     * Устанавливаем качество видео
     *
     * @param minBitrate - первый параметр битрейта для плеера
     * @param maxBitrate - второй параметр битрейта для плеера
     */
    void changeQuality(int minBitrate, int maxBitrate);

    /**
     * Возвращает информацию о видео
     *
     * @return информация о видео
     */
    @Nullable
    String getVideoInfo();

    /**
     * Уничтожает плеер
     */
    void destroy();
}
