// Stand-in for the video engine's log (com.ss.ttvideoengine.utils): android.util.Log under the caller's tag.
package com.ss.ttvideoengine.utils;

import android.util.Log;

public final class TTVideoEngineLog {
    private static final String TAG = "TTVideoEngine";

    /** Whether debug logging is on (and with it the engine's debug-only checks). */
    public static boolean d() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
