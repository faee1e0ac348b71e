/*
 * The SDK's log: log() writes only when the SDK runs with Config.debug, info, error and exception always.
 */
package com.bytedance.sdk.shortplay.detail;

import android.util.Log;

import com.bytedance.sdk.shortplay.api.PSSDK;

public final class Logger {
    private static final String TAG = "PSSDK";

    public static void log(Object... parts) {
        PSSDK.Config config = AppContext.getConfig();
        // Without a config, as before init, debug lines are dropped.
        if (config != null && config.debug) {
            // Throwables stay out of the message text and the first one is passed as the
            // exception, so log("a", 1, e) writes "a1" with e's stack trace.
            Log.d(TAG, join(parts), throwableOf(parts));
        }
    }

    public static void info(Object... parts) {
        Log.i(TAG, join(parts), throwableOf(parts));
    }

    public static void error(Object... parts) {
        Log.e(TAG, join(parts), throwableOf(parts));
    }

    public static void exception(String message, Throwable error) {
        Log.e(TAG, message, error);
    }

    private static String join(Object[] parts) {
        StringBuilder sb = new StringBuilder();
        // Parts are joined with no separator, and a null part appends "null".
        for (Object part : parts) {
            if (!(part instanceof Throwable)) sb.append(part);
        }
        return sb.toString();
    }

    private static Throwable throwableOf(Object[] parts) {
        for (Object part : parts) {
            // Only the first Throwable is used; any later ones are dropped.
            if (part instanceof Throwable) return (Throwable) part;
        }
        return null;
    }
}
