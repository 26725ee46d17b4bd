package ru.valvonex.framework.utils;

public class NexPlayerUtils {
    /**
     * MIN equals NONE (-1) and MAX equals FULL (4), so filterLogLevel keeps levels within -1..4.
     */
    public static final int NEXPLAYER_LOG_LEVEL_NONE 		= -1;
    public static final int NEXPLAYER_LOG_LEVEL_MAX 		= 4;
    public static final int NEXPLAYER_LOG_LEVEL_MEDIUM 	= 2;
    public static final int NEXPLAYER_LOG_LEVEL_FULL 		= 4;
    public static final int NEXPLAYER_LOG_LEVEL_MIN 		= -1;
    public static final int NEXPLAYER_LOG_LEVEL_DEFAULT 	= 0;

    /**
     * Метод осуществляет приведение уровня логирования NexPlayer'а к диапазону возможных значений
     *
     * @param level уровень логирования
     * @return приведенный к диапазону возможных значений уровень логирования
     */
    public static int filterLogLevel(int level) {
        // Examples: 7 becomes 4, -3 becomes -1, 2 stays 2.
        if (level < NEXPLAYER_LOG_LEVEL_MIN)
            level = NEXPLAYER_LOG_LEVEL_MIN;
        else if (level > NEXPLAYER_LOG_LEVEL_MAX)
            level = NEXPLAYER_LOG_LEVEL_MAX;

        return level;
    }
}
