package ru.valvonex.framework;

/**
 * Класс, содержащий переключатели для отладки и кастомизации приложения.
 */
@SuppressWarnings({"unused", "SameParameterValue"})
public class BaseBuildConfiguration {
    /** Задержка инициализации гросса */
    public static final long grootInitDelay = 0L;

    // Static final flags set to constant values are inlined by the Java compiler into each class
    // that reads them. Changing one therefore means rebuilding those readers, and code guarded by
    // a false flag may be compiled out.
    public static final boolean EMULATE_REQUEST_TIMEOUT_EXCEPTION = false;

    public static final boolean isRunOnEmulator = false;

    public static final int creditsAtSecond = -1;

    /**
     * Выдавать случайный идентификатор устройства
     */
    public static final boolean giveRandomDeviceId = false;

    public static final boolean needInternet = true;

    /**
     * Тумблеры для работы с рекламой.
     */
    public static final long advRequestDelay = 0L;
    public static final boolean showAdvertisement = true;

    public static final int useTestXmlForVast = -1;
    public static final boolean moreThanOneAdvertisement = false;
    public static final boolean secondAdvertisementVast = false;
    public static final boolean onlyLoadAdvBlock = false;
    public static final boolean advTimeoutsTest = false;
    public static final boolean errorVastVideoUrl = false;

    public static final int timeOfLoading = 10000;

    /**
     * Тумблеры связанные с Андроид ТВ
     */
    public static final boolean EMULATE_ANDROID_TV = false;

    // These two flags are independent of each other; nothing here stops both being true at once.
    public static final boolean EMULATE_RUSSIA = false;
    public static final boolean EMULATE_FOREIGN_COUNTRY = false;
    public static final boolean needQualityAvailabilities = false;

    public static final boolean forceUrlBinding = false;

    /**
     * Включить работу с Verimatrix
     */
    public static final boolean needVerimatrix = true;

    public static final boolean isTestBilling = false;

    public static final boolean forceWidevineUrlChoosing = false;

    public static final boolean checkWidevineSecurityLevel = false;

    // Every emulation switch in this aligned block defaults to false, so no emulation is active
    // unless it is edited here.
    public static final boolean EMULATE_SERVER_RESPONSE_ERROR   = false;
    public static final boolean emulateMobileInternet           = false;

    /** Эмулировать очень медленный интернет */
    public static final boolean emulateVerySlowInternet         = false;

    public static final boolean DEBUG_ANDROID_TV_PLAYER         = false;

    /** Эмулировать пустой узел с информацией о медиафайле */
    public static final boolean emulateEmptyMediaFileNode       = false;

    /** Эмулировать плохой интернет, при котором плееру понадобится сбрасывать качество видео для продолжения просмотра */
    public static final boolean emulateQualityAutodecrease      = false;

    /** Эмулировать медленную загрузку видео */
    public static final boolean emulateSlowVideoLoading         = false;

    /** Ошибка загрузки данных видео */
    public static final boolean emulateVideoDataLoadingFailed   = false;

    public static final boolean emulateSvodSeries               = false;

    public static final boolean emulateMergeError               = false;

    /** Показывать прероллы при продолжении просмотра */
    public static final boolean SHOW_PREROLL_ADVS_FOR_CONTINUE_WATCH = true;

    public static final boolean emulateInvalidSessiontStarup    = false;

    /** Разрешить MRAID на x86-устройствах */
    public static final boolean enableMraidOnx86Devices = true;

    /** Включить расширенные логи NEXplayer'а */
    public static final class NexPlayerSettings {
        /**
         * Unlike most flags in this class this one is not final, so it can change at runtime and
         * readers see its current value.
         */
        public static boolean fullLogs = false;
    }

    public static final class ExoPlayerSettings {
        /**
         * Not final, so it can be turned off at runtime, unlike the compile-time flags above.
         */
        public static boolean isEnabled = true;
    }

    // All three Vigo flags are final constants and are inlined into the code that reads them.
    public static final class VigoConfig {
        public static final boolean notifyAboutWiFiNetworks = false;
        public static final boolean fakeEventNotify = false;
        /** Всегда доступна Vigo, вне зависимости от Конфига */
        public static final boolean availableByDefault = true;
    }

    public static final boolean GZIP_REPORT_REQUEST = true;

    /**
     * Если не null - используется тестовый ID Google Analytics, указанный здесь.
     */
    public static final String gaTestId = null;

    /**
     * Логировать плеерные тики
     */
    public static boolean logTicks = false;

    /**
     * Отправлять время контента каждую секунду.
     */
    public static final boolean sendContentTimeEverySecond = false;

    /**
     * Отправлять статистику на сервер.
     */
    public static final boolean sendStatistics = true;
}
