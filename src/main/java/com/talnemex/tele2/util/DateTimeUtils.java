/*
 * Static date and time helpers built on SimpleDateFormat and Calendar in the device default zone.
 * Day-boundary methods compute a schedule window and log it through logCalendar in debug builds.
 * The conversion methods turn server strings into display text by shifting a parsed instant by the
 * offset of the zone saved in AppPreferences, falling back to the device zone.
 */
package com.talnemex.tele2.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.talnemex.tele2.models.app.LocalTimeZone;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    public static final SimpleDateFormat DATE_TIME_FORMAT;
    public static final SimpleDateFormat isoDateTimeFormat;
    public static final SimpleDateFormat timeFormat;
    public static final SimpleDateFormat dayMonthFormat;
    private static final String LOG_TAG = BradburyLogger.makeLogTag(DateTimeUtils.class);

    static {
        // All four shared formats take the device locale and default zone as of class loading; a
        // later locale change leaves them as they were.
        DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        dayMonthFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());
    }

    public static LocalTimeZone getLocalTimeZone() {
        return getLocalTimeZoneFormatted(new SimpleDateFormat("HH:mm", Locale.getDefault()));
    }

    /**
     * Fills a LocalTimeZone snapshot of the device default zone at the moment of the call; the
     * passed format decides only how the time field is rendered, for example 14:05 with the HH:mm
     * pattern used by getLocalTimeZone.
     */
    public static LocalTimeZone getLocalTimeZoneFormatted(@NonNull SimpleDateFormat dateFormat) {
        com.google.common.base.Preconditions.checkNotNull(dateFormat, "dateFormat");
        Date dt = new Date();
        TimeZone tz = TimeZone.getDefault();
        LocalTimeZone localTimeZone = new LocalTimeZone();

        localTimeZone.setId(tz.getID());
        localTimeZone.setOffset(tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT)); // short zone name
        localTimeZone.setCity(tz.getDisplayName()); // zoneName
        localTimeZone.setTime(dateFormat.format(dt)); // formatted current time
        // getOffset includes any daylight saving shift, so in summer this can differ from the
        // zone's standard offset by an hour.
        localTimeZone.setRawOffset(tz.getOffset(dt.getTime())); // zone offset in millis at the current time

        return localTimeZone;
    }

    /**
     * Today in the device zone as "yyyy-MM-dd".
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Hour, minute, second and millisecond are reset. Example: called at 14:37:25.120 on the 10th,
     * it returns the 9th at 00:00:00.000.
     */
    public static long getYesterdayStartMillis() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        logCalendar(cal, "Yesterday unix time:");
        return cal.getTimeInMillis();
    }

    /**
     * Seconds and milliseconds carry over from the current time.
     */
    public static long getDayAfterTomorrowStartMillis() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, 2);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        logCalendar(cal, "Day After Tomorrow unix time:");
        return cal.getTimeInMillis();
    }

    /**
     * Moves the given instant forward one day and sets 23:59, keeping its seconds and
     * milliseconds; for an input of the 12th at 00:00 the result is the 13th at 23:59.
     */
    public static long getTomorrowEndMillis(long dayAfterTomorrowMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(dayAfterTomorrowMillis));
        cal.add(Calendar.DAY_OF_YEAR, 1);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        logCalendar(cal, "Tomorrow unix time:");
        return cal.getTimeInMillis();
    }

    public static String convertToLocalTime(Context context, String epgStringDateTime) {
        return convertToLocalTimeFormatted(context, epgStringDateTime, null); // default output format
    }

    /**
     * The input is parsed in the device default zone and shifted by the stored zone's offset.
     * Unparseable input is returned unchanged. Example: "2020-01-01 12:00:00" with a 3-hour offset
     * yields "01.01.2020 15:00" in the default format.
     */
    public static String convertToLocalTimeFormatted(Context context, String epgStringDateTime, SimpleDateFormat outputFormat) {
        // Input must match yyyy-MM-dd HH:mm:ss; parsing is lenient by default, so a field like
        // hour 25 rolls over instead of failing.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        LocalTimeZone timeZone = AppPreferences.getTimeZone(context);
        // With nothing saved, the device zone is used, whose offset comes from getOffset at the
        // current time.
        if (timeZone == null) {
            timeZone = getLocalTimeZone();
        }

        Date dateWithLocalTimeZone = null;
        try {
            dateWithLocalTimeZone = inputFormat.parse(epgStringDateTime);
        } catch (ParseException ignore) {
            // ignore
        }
        String outputFormattedDate = epgStringDateTime;
        if (outputFormat == null) {
            // HH is the 0–23 hour field, so 15:00 prints as 15:00.
            outputFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
        }
        if (dateWithLocalTimeZone != null) {
            long time = dateWithLocalTimeZone.getTime();
            long timezoneAlteredTime = time + timeZone.getRawOffset(); // shifted by the zone offset
            outputFormattedDate = outputFormat.format(new Date(timezoneAlteredTime));
        }
        return outputFormattedDate;
    }

    /**
     * Shifts now from timeFormat's own zone to the given zone's offset before formatting; for
     * example at 12:00 with timeFormat in a +3h zone and a +5h rawOffset, it prints 14:00.
     */
    public static String formatCurrentTime(LocalTimeZone epgTimeZone) {
        return timeFormat.format(new Date(System.currentTimeMillis() - timeFormat.getTimeZone().getRawOffset() + epgTimeZone.getRawOffset()));
    }

    /**
     * The Russian locale fixes month and day names regardless of device settings, while the
     * explicit zone decides which wall-clock time is shown.
     */
    public static SimpleDateFormat createDateFormat(String pattern, TimeZone timeZone) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, new Locale("ru"));
        dateFormat.setTimeZone(timeZone);
        return dateFormat;
    }

    /**
     * Same locale as createDateFormat but left in the device default zone.
     */
    public static SimpleDateFormat createRussianDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, new Locale("ru"));
    }

    /**
     * Logs the calendar's time in Russian day-month-year form only when BradburyLogger reports a
     * debug build; otherwise it does nothing, and it never changes the returned values.
     */
    private static void logCalendar(Calendar cal, String message) {
        if (BradburyLogger.isDebugGradleBuildEnable()) {
            String formattedTime = DateTimeUtils.createRussianDateFormat("dd MM yyyy HH:mm").format(cal.getTime());
            BradburyLogger.logDebug(LOG_TAG, String.format("%s %s", message, formattedTime));
        }
    }
}
