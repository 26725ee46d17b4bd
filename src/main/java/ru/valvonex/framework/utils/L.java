/*
 * Static logging front end over Android Log. Each public method checks the static flags and
 * MIN_PRIORITY, then finds the calling frame on the current stack with trace. It builds the text
 * with composeLogMessage from the message, the caller's method and line, the app version and the
 * time, and writes it under the caller's class name or a given tag. Exception variants also hand
 * the exception to AppLogger or Crashlytics. buildAppLog and addLog assemble a size-capped dump of
 * logcat output and the database app log, while getAllLogs and logToFile read logcat into a string
 * or a file.
 */
package ru.valvonex.framework.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.valvonex.framework.model.ILogDatabase;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.applog.AppLogger;
import ru.valvonex.framework.model.value.LogMode;

public class L {

    /**
     * Read only by ee(Object...), which also shows the text as a short toast when this is set and
     * the call runs on the main thread.
     */
    public static boolean isToastLogging = false;
    /**
     * Gates the e, d, dTag, eTag and billing methods; ee and i have their own flags instead.
     */
    public static boolean isLoging = true;
    /**
     * Gates the ee overloads, though ee(Exception) still hands the exception to AppLogger when
     * this is off.
     */
    public static boolean isLogingSpec = true;
    /**
     * Gates only i.
     */
    public static boolean isLogingInfo = true;
    public static boolean isLogingFile = false;

    /**
     * Extra gate: overloads without a priority need this to be zero (some accept any value at most
     * zero), while d(int, String) and dTag(int, ...) log only when their priority is at least this
     * value; so setting it to 1 silences the Log output of the former and drops priority-0 calls.
     */
    public static int MIN_PRIORITY = 0;

    /**
     * Tag used when trace finds no caller frame.
     */
    private static final String UNKNOWN_CLASS = "UNKNOWN_CLASS";

    private static final String LOG_STRINGS_SEPARATOR = "\r\n";
    /**
     * Four line breaks placed between the logcat part and the app part when both are written.
     */
    private static final String LOG_PARTS_SEPARATOR = LOG_STRINGS_SEPARATOR + LOG_STRINGS_SEPARATOR
            + LOG_STRINGS_SEPARATOR + LOG_STRINGS_SEPARATOR;
    private static final String LOG_DELIMITER_LINE = LOG_STRINGS_SEPARATOR
            + "------------------------------------------------------------------------" + LOG_STRINGS_SEPARATOR;
    private static final String LOG_APP_HEADER = LOG_DELIMITER_LINE + "applog >>>" + LOG_DELIMITER_LINE;
    private static final String LOG_APP_FOOTER = LOG_DELIMITER_LINE + "<<< applog" + LOG_DELIMITER_LINE;
    private static final String LOG_ADB_HEADER = LOG_DELIMITER_LINE + "adblog >>>" + LOG_DELIMITER_LINE;
    private static final String LOG_ADB_FOOTER = LOG_DELIMITER_LINE + "<<< adblog" + LOG_DELIMITER_LINE;
    /**
     * Sizes are byte counts from getBytes with the default charset, the same way addLog measures
     * each line against the budget.
     */
    private static final int LOG_APP_HEADER_AND_FOOTER_SIZE = LOG_APP_HEADER.getBytes().length
            + LOG_APP_FOOTER.getBytes().length;
    private static final int LOG_ADB_HEADER_AND_FOOTER_SIZE = LOG_ADB_HEADER.getBytes().length
            + LOG_ADB_FOOTER.getBytes().length;
    private static final int LOG_PARTS_SEPARATOR_SIZE = LOG_PARTS_SEPARATOR.getBytes().length;

    /**
     * 12-hour clock with no AM/PM marker, so 1 AM and 1 PM both print as 01.
     */
    private static final String LOG_TIME_PATTERN = "hh:mm:ss.SSS";
    /**
     * -d dumps the current buffer and exits instead of streaming; threadtime adds date, time, pid
     * and tid to each line.
     */
    private static final String LOGCAT_SHELL_COMMAND = "logcat -d -v threadtime";

    /**
     * Builds the text of an application log: depending on logMode it appends the logcat dump, the
     * database log or both, each wrapped in its header and footer and cut to a byte budget by
     * addLog, and any other mode gives an empty string. Logcat lines are added from last to first,
     * so when the budget runs out the lines at the start of the dump are dropped; database lines
     * keep their order and lose their tail.
     */
    public static String buildAppLog(final int allLogsSize, final LogMode logMode, ILogDatabase logDatabase) {
        final StringBuilder log = new StringBuilder();
        if (logMode == LogMode.ALL || logMode == LogMode.LOGCAT) {
            // in ALL mode each part gets half of the allowed size
            addLog(ShellUtils.getShellExecOutput(LOGCAT_SHELL_COMMAND), true, log,
                    logMode == LogMode.LOGCAT ? allLogsSize : (allLogsSize / 2), LOG_ADB_HEADER, LOG_ADB_FOOTER,
                    LOG_ADB_HEADER_AND_FOOTER_SIZE);
        }
        // In ALL mode this part follows the logcat part, and addLog puts the parts separator first
        // only if something was already written; with allLogsSize 100000 each part may use up to
        // 50000 bytes.
        if (logMode == LogMode.ALL || logMode == LogMode.MAPI) {
            addLog(logDatabase.getAppLog(), false, log, logMode == LogMode.MAPI ? allLogsSize
                    : (allLogsSize / 2), LOG_APP_HEADER, LOG_APP_FOOTER, LOG_APP_HEADER_AND_FOOTER_SIZE);
        }
        return log.toString();
    }

    /**
     * A new formatter per call means no SimpleDateFormat instance is shared between threads, which
     * that class does not support.
     */
    private static DateFormat getLogTimeFormat() {
        return new SimpleDateFormat(LOG_TIME_PATTERN);
    }

    /**
     * AppLogger receives the exception first, whatever the flags; the Log and Crashlytics output
     * then goes through e(String, Exception), which rechecks isLoging and MIN_PRIORITY == 0, so
     * that output needs both.
     */
    public static void e(Exception e) {
        AppLogger.getInstance().log(e);
        if (isLoging || (MIN_PRIORITY == 0)) {
            e("error", e);
        }
    }

    /**
     * Delegates with a null exception, so nothing goes to Crashlytics, and the delegate's own
     * check decides whether anything is printed.
     */
    public static void e(int value) {
        if (isLoging || (MIN_PRIORITY == 0)) {
            e("int value = " + value, null);
        }
    }

    /**
     * Same path as e(int); the float is formatted by concatenation, e.g. 1.5f gives "float value =
     * 1.5".
     */
    public static void e(float value) {
        if (isLoging || (MIN_PRIORITY == 0)) {
            e("float value = " + value, null);
        }
    }

    public static void e(boolean value) {
        if (isLoging && (MIN_PRIORITY == 0)) {
            e("boolean value = " + value, null);
        }
    }

    /**
     * A single String argument picks this overload over e(Object...); this one ends in Log.e,
     * while e(Object...) goes through log and writes at debug level.
     */
    public static void e(String str) {
        if (isLoging && (MIN_PRIORITY == 0)) {
            e(str, null);
        }
    }

    /**
     * trace("d") skips the frames named d and returns the caller, whose class name becomes the
     * tag.
     */
    public static void d(String str) {
        if (isLoging && (MIN_PRIORITY == 0)) {
            final StackTraceElement traceElement = trace("d");
            Log.d(traceElement != null ? traceElement.getClassName() : UNKNOWN_CLASS,
                    composeLogMessage(traceElement, str).toString());
        }
    }

    /**
     * Joins the objects with no separator, then adds the caller's method and line, the version
     * name and code when BaseUtils returns package info, and the time. For example, objects "a"
     * and 5 give "a5 (onCreate:42 ver: ...; code: ...; 03:04:05.678)". A null element prints as
     * "null", and with no objects the text starts with " (", as in ee(Exception) and eTag(String,
     * Exception).
     */
    private static StringBuilder composeLogMessage(final StackTraceElement traceElement, final Object... objects) {
        final Date nowTime = new Date(System.currentTimeMillis());
        final StringBuilder builder = new StringBuilder();
        for (final Object element : objects) {
            builder.append(element);
        }
        builder.append(" (");
        if (traceElement != null) {
            builder.append(traceElement.getMethodName()).append(':').append(traceElement.getLineNumber())
                    .append(" ");
        }
        // A NameNotFoundException only drops the version part; the rest of the message is still
        // built.
        try {
            final PackageInfo pi = BaseUtils.getPackageInfo();
            if (pi != null) {
                builder.append("ver: ").append(pi.versionName).append("; ")
                        .append("code: ").append(pi.versionCode).append("; ");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Can't be here
        }
        builder.append(getLogTimeFormat().format(nowTime)).append(')');
        return builder;
    }

    /**
     * Writes at error level under the caller's class name and, unlike ee(Object...), never shows a
     * toast.
     */
    public static void ee(String str) {
        if (isLogingSpec && (MIN_PRIORITY == 0)) {
            final StackTraceElement traceElement = trace("ee");
            Log.e(traceElement != null ? traceElement.getClassName() : UNKNOWN_CLASS,
                    composeLogMessage(traceElement, str).toString());
        }
    }

    /**
     * Needs isLogingSpec and MIN_PRIORITY <= 0; the toast is added to the Log output, not a
     * replacement for it.
     */
    public static void ee(Object... str) {
        if (isLogingSpec && (MIN_PRIORITY <= 0)) {
            final Context appContext = Presenter.getInst().getApplicationContext();
            // Toasts are made only on the main thread, so calls from other threads go to Log
            // alone.
            final boolean isUiThread = Thread.currentThread() == Looper.getMainLooper().getThread();
            if (isUiThread && isToastLogging && appContext != null) {
                toast(appContext, "ee", str);
            }
            log("ee", str);
        }
    }

    /**
     * Shared path of the varargs e, d, i and ee overloads and of d(int, String): it writes at
     * debug level under the caller's class name, and tag names the public method so trace can step
     * past it.
     */
    private static void log(final String tag, final Object... str) {
        final StackTraceElement traceElement = trace(tag);
        Log.d(traceElement != null ? traceElement.getClassName() : UNKNOWN_CLASS,
                composeLogMessage(traceElement, str).toString());
    }

    /**
     * The text is the caller's class, method and line followed by the joined objects, without the
     * version and time that composeLogMessage adds.
     */
    private static void toast(final Context appContext, String tag, final Object... str) {
        final StringBuilder builder = new StringBuilder();
        final StackTraceElement traceElement = trace(tag);
        if (traceElement != null) {
            builder.append(traceElement.getClassName()).append(" ").append(traceElement.getMethodName())
                    .append(" ").append(traceElement.getLineNumber()).append(" ");
        }
        for (final Object element : str) {
            builder.append(element);
        }
        Toast.makeText(appContext, builder.toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the given tag instead of the caller's class name; logMethodName serves only trace, to
     * find the caller whose method and line go into the text.
     */
    private static void logDWithTag(final String logMethodName, final String tag, final Object... str) {
        final StackTraceElement traceElement = trace(logMethodName);
        Log.d(tag, composeLogMessage(traceElement, str).toString());
    }

    /**
     * Error-level counterpart of logDWithTag, used by eTag(String, Object...).
     */
    private static void logEWithTag(final String logMethodName, final String tag, final Object... str) {
        final StackTraceElement traceElement = trace(logMethodName);
        Log.e(tag, composeLogMessage(traceElement, str).toString());
    }

    /**
     * AppLogger gets the exception even when logging is off; the Log text holds only the caller
     * and time, and Log.e attaches the exception's stack trace.
     */
    public static void ee(Exception e) {
        AppLogger.getInstance().log(e);
        if (isLogingSpec && (MIN_PRIORITY == 0)) {
            final StackTraceElement traceElement = trace("ee");
            Log.e(traceElement != null ? traceElement.getClassName() : UNKNOWN_CLASS,
                    composeLogMessage(traceElement).toString(), e);
        }
    }

    /**
     * Goes through log, so the output is at debug level; trace("e") skips every consecutive e
     * frame before the caller.
     */
    public static void e(Object... str) {
        if (isLoging && (MIN_PRIORITY <= 0)) {
            log("e", str);
        }
    }

    /**
     * Logs only if priority >= MIN_PRIORITY, e.g. priority 1 passes with MIN_PRIORITY 0 or 1 but
     * not 2.
     */
    public static void d(int priority, String str) {
        if (isLoging && (priority >= MIN_PRIORITY)) {
            log("d", str);
        }
    }

    public static void d(Object... str) {
        if (isLoging && MIN_PRIORITY <= 0) {
            log("d", str);
        }
    }

    public static void i(Object... str) {
        if (isLogingInfo && MIN_PRIORITY <= 0) {
            log("i", str);
        }
    }

    /**
     * Writes under the fixed tag "Billing"; "billing" is only the method name trace looks for.
     */
    public static void billing(Object... str) {
        if (isLoging && MIN_PRIORITY <= 0) {
            logDWithTag("billing", "Billing", str);
        }
    }

    public static void dTag(String tag, Object... str) {
        if (isLoging && MIN_PRIORITY <= 0) {
            logDWithTag("dTag", tag, str);
        }
    }

    public static void dTag(int priority, String tag, Object... str) {
        if (isLoging && (priority >= MIN_PRIORITY)) {
            logDWithTag("dTag", tag, str);
        }
    }

    /**
     * Target of e(Exception), e(int), e(float), e(boolean) and e(String), so trace("e") skips
     * their e frames too and reports the code that called into L. With an exception, device
     * parameters are written and the exception is reported to Crashlytics before Log.e.
     */
    public static void e(String str, Exception e) {
        if (isLoging && (MIN_PRIORITY == 0)) {
            final StackTraceElement traceElement = trace("e");
            final StringBuilder message = composeLogMessage(traceElement, str);
            if (e == null) {
                Log.e(traceElement != null ? traceElement.getClassName() : UNKNOWN_CLASS, message.toString());
            } else {
                // Any failure here, including one from Presenter.getInst(), is swallowed so that
                // the Log.e below still runs.
                try {
                    BaseUtils.writeCrashlyticsDeviceParameters(Presenter.getInst().getApplicationContext());
                    Crashlytics.logException(e);
                } catch (Exception ignore) {

                }
                Log.e(traceElement != null ? traceElement.getClassName() : UNKNOWN_CLASS, message.toString(), e);
            }
        }
    }


    /**
     * The message holds only the caller and time; unlike e(String, Exception), nothing is sent to
     * Crashlytics or AppLogger.
     */
    public static void eTag(String tag, Exception e) {
        if (isLoging && (MIN_PRIORITY == 0)) {
            final StackTraceElement traceElement = trace("eTag");
            final StringBuilder message = composeLogMessage(traceElement);

            if (e == null) {
                Log.e(tag, message.toString());
            } else {
                Log.e(tag, message.toString(), e);
            }
        }
    }

    public static void eTag(String tag, Object... str) {
        if (isLoging && (MIN_PRIORITY <= 0)) {
            logEWithTag("eTag", tag, str);
        }
    }

    // Returns the first stack frame after the frames of the given log method
    private static StackTraceElement trace(final String logMethodName) {
        // Frames run from the innermost outwards, so a match marks the log method, and the next
        // frame with another name is its caller. For example, e(Exception) calling e(String,
        // Exception) gives two e frames in a row, and both are skipped. No match returns null, and
        // a caller whose method has the same name is skipped as well.
        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        boolean found = false;
        StackTraceElement traceElement = null;
        for (final StackTraceElement s : ste) {
            if (found && !s.getMethodName().equals(logMethodName)) {
                traceElement = s;
                break;
            }
            // Recomputed for every frame, so a run of same-named frames keeps found true until the
            // run ends.
            found = s.getMethodName().equals(logMethodName);
        }
        return traceElement;
    }

    /**
     * Runs logcat -d and reads all its output as one string joined with the system line separator;
     * an IOException from starting or reading becomes a RuntimeException.
     */
    public static String getAllLogs() {
        Process process;
        try {
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-d"});
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Calls d(Object...) with no arguments, writing a message made only of this method's name,
        // line, version and time.
        L.d();
        String allLogs;
        try {
            allLogs = IoUtils.readString(process.getInputStream(), System.getProperty("line.separator"), true);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return allLogs;
    }

    /**
     * Writes the whole logcat dump to a fixed file in the root of external storage and returns its
     * absolute path; FileWriter opens it without append, so earlier content is replaced, and an
     * IOException becomes a RuntimeException.
     */
    public static String logToFile() {
        try {
            String allLogs = getAllLogs();

            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ivi_logs.txt");
            L.d(file.getAbsolutePath());

            FileWriter fw = new FileWriter(file);
            try {
                fw.write(allLogs);
            } finally {
                // Closing in finally releases the file even if write throws; that IOException then
                // reaches the catch below.
                fw.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * ee(tag) resolves to ee(String); the other calls pass a long and so use ee(Object...), which
     * may also toast. Values are in bytes as Runtime reports them.
     */
    public static void logMemory(final String tag) {
        ee(tag);
        ee("Free memory: ", Runtime.getRuntime().freeMemory());
        ee("Total memory: ", Runtime.getRuntime().totalMemory());
        ee("Max memory: ", Runtime.getRuntime().maxMemory());
    }

    /**
     * Captures the text printStackTrace would print, including causes, as one string.
     */
    public static String getStackTrace(Throwable e) {
        final StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }

    /**
     * Appends the parts separator if log already has text, then the header, as many lines as fit
     * and the footer. Returns the byte count, or -1 for a null array, in which case nothing is
     * appended. The separator, header and footer are counted first and are written even if they
     * alone exceed the budget.
     */
    private static <T> int addLog(final T[] logStrings, final boolean reverse, final StringBuilder log,
            final int allLogsSize,
            final String logHeader,
            final String logFooter,
            final int logHeaderAndFooterSize) {
        int logSize = -1;
        if (logStrings != null) {
            int partsSeparatorSize = 0;
            if (log.length() > 0) {
                partsSeparatorSize = LOG_PARTS_SEPARATOR_SIZE;
                log.append(LOG_PARTS_SEPARATOR);
            }
            // E.g. budget 1000, header and footer 300 and no earlier text: 400-byte lines give 700
            // after the first and 1100 for the second, so only the first is kept.
            logSize = partsSeparatorSize + logHeaderAndFooterSize;
            log.append(logHeader);
            if (reverse) {
                for (int i = logStrings.length - 1; i >= 0; i--) {
                    final T logString = logStrings[i];
                    final String separator = i > 0 ? LOG_STRINGS_SEPARATOR : "";
                    final String thisLogString = separator + logString.toString();
                    final int newLogSize = logSize + thisLogString.getBytes().length;
                    // Stops at the first line that would pass the budget instead of skipping it
                    // and trying later, shorter ones.
                    if (newLogSize > allLogsSize) {
                        break;
                    }
                    log.append(thisLogString);
                    logSize = newLogSize;
                }
            } else {
                for (int i = 0; i < logStrings.length; i++) {
                    final T logString = logStrings[i];
                    // The first line follows the header directly and each later one is prefixed
                    // with \r\n, whose bytes count toward the budget.
                    final String separator = i > 0 ? LOG_STRINGS_SEPARATOR : "";
                    final String thisLogString = separator + logString.toString();
                    final int newLogSize = logSize + thisLogString.getBytes().length;
                    if (newLogSize > allLogsSize) {
                        break;
                    }
                    log.append(thisLogString);
                    logSize = newLogSize;
                }
            }
            log.append(logFooter);
        }
        return logSize;
    }
}
