package app.errors;

import android.util.Log;

import app.diagnostics.ErrorInfo;

/**
 * Reports a failure to the log, with its type, reason and stack trace.
 */
public final class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    public static void report(ErrorType type, ErrorInfo info) {
        Log.e(TAG, type + ": " + info.reason, info.error);
    }
}
