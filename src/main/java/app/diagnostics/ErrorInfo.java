package app.diagnostics;

import app.errors.ErrorReason;

/**
 * A failure and the reason the code gives for it.
 */
public final class ErrorInfo {

    public final Throwable error;
    public final ErrorReason reason;

    private ErrorInfo(Throwable error, ErrorReason reason) {
        this.error = error;
        this.reason = reason;
    }

    public static ErrorInfo from(Throwable error, ErrorReason reason) {
        return new ErrorInfo(error, reason);
    }
}
