package ru.valvonex.framework.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats of the API and of the screens. A new format is made on each call, because
 * SimpleDateFormat is not thread-safe.
 */
public final class DateUtils {

    public static final long SECOND_IN_MILLIS = 1000L;

    private static final String ISO_8601_PATTERN = "yyyy-MM-dd'T'HH:mm:ssXXX";
    private static final String[] ISO_8601_PARSE_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            ISO_8601_PATTERN,
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd"
    };
    private static final String IVI_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String SHORT_DATE_PATTERN = "dd.MM.yyyy";
    private static final String LONG_DATE_PATTERN = "d MMMM yyyy";

    private DateUtils() {
    }

    public static String formatIso8601Date(long timeMillis) {
        return new SimpleDateFormat(ISO_8601_PATTERN, Locale.US).format(new Date(timeMillis));
    }

    /**
     * @return the date, or null when the string is in none of the ISO 8601 forms the API uses.
     */
    public static Date parseIso8601Date(String date) {
        if (date == null) {
            return null;
        }
        for (String pattern : ISO_8601_PARSE_PATTERNS) {
            final Date result = parse(date, pattern);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    public static String formatIviDate(long timeMillis) {
        return new SimpleDateFormat(IVI_DATE_PATTERN, Locale.US).format(new Date(timeMillis));
    }

    public static Date parseIviDate(String date) {
        return date != null ? parse(date, IVI_DATE_PATTERN) : null;
    }

    public static String formatShortDate(Date date) {
        return new SimpleDateFormat(SHORT_DATE_PATTERN, Locale.getDefault()).format(date);
    }

    public static String formatLongDate(Date date) {
        return new SimpleDateFormat(LONG_DATE_PATTERN, Locale.getDefault()).format(date);
    }

    /**
     * Formats a duration in seconds as h:mm:ss, or as mm:ss when it is under an hour.
     */
    public static String formatTime(int sec) {
        final int seconds = Math.max(sec, 0);
        final int hours = seconds / 3600;
        final int minutes = seconds / 60 % 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
    }

    private static Date parse(String date, String pattern) {
        final DateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
