/*
 * Static helpers used across the SDK: stack-trace text, null checks, activity launch, log-level
 * probes, ad expiry, the current process name and a digest of the app's signing certificate.
 * Lookups that can fail return false or "" instead of throwing. The exceptions are checkNotNull
 * and startActivity, which let their exceptions reach the caller.
 */
package org.tellevo.ads.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import java.security.MessageDigest;

import org.tellevo.ads.common.bean.AdsFormat;

public final class AdsUtils {

    /**
     * One hour in milliseconds (3,600,000), on the same scale as SystemClock.elapsedRealtime.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private AdsUtils() {
    }

    public static String getCrashInfo(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    public static void checkNotNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * ActivityNotFoundException is declared, so callers decide what happens when no app can handle
     * the intent.
     */
    public static void startActivity(Context context, Intent intent) throws ActivityNotFoundException {
        context.startActivity(intent);
    }

    public static boolean readVerboseLoggingEnabled() {
        return Log.isLoggable("TellevoAds", Log.VERBOSE);
    }

    public static boolean readInfoLoggingEnabled(String packageName) {
        try {
            return Log.isLoggable(packageName, Log.INFO);
        } catch (IllegalArgumentException tagTooLong) {
            return false;
        }
    }

    /** An app-open ad keeps 4 hours after its load, the others one hour. */
    public static boolean isAdExpired(AdsFormat format, long createdElapsedRealtime) {
        long lifetime = format == AdsFormat.APP_OPEN ? 4 * HOUR : HOUR;
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes. The
        // test is strict: a non-app-open ad created at 1,000 ms is not expired at 3,601,000 ms,
        // but is at 3,601,001 ms (elapsed 3,600,001 > 3,600,000).
        return SystemClock.elapsedRealtime() - createdElapsedRealtime > lifetime;
    }

    public static String getCurrentProcessName(Context context) {
        // From Android P, Application.getProcessName answers directly; before that, the running
        // processes are searched for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // Falls back to the package name, the default process name, when the system gives no
        // match.
        return context.getPackageName();
    }

    /** The hex digest of the app's first signing certificate, or "" when there is none. */
    @SuppressWarnings("deprecation")
    public static String getAppSignaturesHash(Context context, String algorithm) {
        // An unknown package or unknown digest algorithm throws, and the catch turns either into
        // "", the same as the no-signature case.
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray());
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two lowercase hex digits, so a 32-byte SHA-256 digest
                // gives 64 characters.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
