/*
 * IOException raised when a connection cannot be set up; it carries a message and the underlying
 * cause.
 */
package org.tellevo.ads.common.internal;

import java.io.IOException;

public class RequestException extends IOException {

    public RequestException(String message, Throwable error) {
        super(message, error);
    }

}
