/*
 * Writes SDK messages to logcat through one print method. The plain level methods put the format
 * string first and use the fixed tag, while the Tag methods pass their arguments through
 * unchanged. print drops disabled low levels, builds the message, and appends a stack trace when
 * the last argument is a Throwable.
 */
package org.tellevo.ads.common.log;

import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

/**
 * SDK logging. Each call takes a format and its arguments (or a Throwable) after the tag; errors and
 * warnings always print, the other levels only while logging is enabled.
 */
public final class AdsLog {

    private static final String TAG = "TellevoAds";
    /**
     * Either flag turns on verbose, debug and info output; volatile so that a change made on one
     * thread is seen by loggers on other threads.
     */
    private static volatile boolean debug;
    private static volatile boolean enableLog;

    private AdsLog() {
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void setEnableLog(boolean isEnabled) {
        enableLog = isEnabled;
    }

    public static boolean isLogEnabled() {
        return debug || enableLog;
    }

    public static void v(String format, Object... args) {
        vTag(TAG, format, args);
    }

    public static void d(String format, Object... args) {
        print(Log.DEBUG, TAG, prepend(format, args));
    }

    public static void i(String format, Object... args) {
        print(Log.INFO, TAG, prepend(format, args));
    }

    public static void e(String format, Object... args) {
        print(Log.ERROR, TAG, prepend(format, args));
    }

    private static void vTag(String tag, String format, Object... args) {
        print(Log.VERBOSE, tag, prepend(format, args));
    }

    public static void dTag(String tag, Object... args) {
        print(Log.DEBUG, tag, args);
    }

    public static void iTag(String tag, Object... args) {
        print(Log.INFO, tag, args);
    }

    public static void wTag(String tag, Object... args) {
        print(Log.WARN, tag, args);
    }

    public static void eTag(String tag, Object... args) {
        print(Log.ERROR, tag, args);
    }

    /**
     * Puts the format first so print can treat args[0] as the format: d("x=%d", 5) becomes
     * ["x=%d", 5] and logs "x=5".
     */
    private static Object[] prepend(String format, Object[] args) {
        Object[] all = new Object[args.length + 1];
        all[0] = format;
        System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }

    private static void print(int level, String tag, Object[] args) {
        // && binds tighter than ||, so only levels below WARN depend on the flags, while an empty
        // argument list is dropped at every level.
        if (level < Log.WARN && !isLogEnabled() || args == null || args.length == 0) {
            return;
        }
        Throwable error = args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
        String message;
        // A leading Throwable supplies its message as the text, so eTag(tag, ex) logs
        // ex.getMessage(), or "null", followed by its stack trace.
        if (args[0] instanceof Throwable) {
            message = String.valueOf(((Throwable) args[0]).getMessage());
        } else if (args.length == 1) {
            message = String.valueOf(args[0]);
        } else {
            try {
                message = String.format(Locale.ENGLISH, String.valueOf(args[0]), Arrays.copyOfRange(args, 1, args.length));
            } catch (RuntimeException e) {
                // A bad format, such as "%d" with a string argument, falls back to the raw array
                // text instead of throwing to the caller.
                message = Arrays.toString(args);
            }
        }
        Log.println(level, tag, error == null ? message : message + '\n' + Log.getStackTraceString(error));
    }
}
