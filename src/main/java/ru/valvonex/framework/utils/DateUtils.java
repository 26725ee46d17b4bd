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

    /**
     * The zone is written as +hhmm here and as +hh:mm (or Z) in the API text; see
     * {@link #formatIso8601Date} and {@link #parseIso8601Date}.
     */
    private static final String ISO_8601_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final String[] ISO_8601_PARSE_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            ISO_8601_PATTERN,
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd"
    };
    private static final String IVI_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String SHORT_DATE_PATTERN = "dd.MM.yyyy";
    private static final String LONG_DATE_PATTERN = "d MMMM yyyy";

    private DateUtils() {
    }

    /**
     * Formats as 2015-07-01T12:00:00+03:00.
     */
    public static String formatIso8601Date(long timeMillis) {
        final String date = new SimpleDateFormat(ISO_8601_PATTERN, Locale.US).format(new Date(timeMillis));
        // +0300 becomes +03:00
        return date.substring(0, date.length() - 2) + ":" + date.substring(date.length() - 2);
    }

    /**
     * @return the date, or null when the string is in none of the ISO 8601 forms the API uses.
     */
    public static Date parseIso8601Date(String date) {
        if (date == null) {
            return null;
        }
        // Z and +03:00 become +0000 and +0300, the form SimpleDateFormat reads
        final String normalized = date.replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        for (String pattern : ISO_8601_PARSE_PATTERNS) {
            final Date result = parse(normalized, pattern);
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
