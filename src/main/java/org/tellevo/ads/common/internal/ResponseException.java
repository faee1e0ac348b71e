/*
 * IOException raised when reading a response's status, headers or body fails; it wraps the cause.
 */
package org.tellevo.ads.common.internal;

import java.io.IOException;

public class ResponseException extends IOException {
    public ResponseException(Throwable error) {
        super(error);
    }
}
