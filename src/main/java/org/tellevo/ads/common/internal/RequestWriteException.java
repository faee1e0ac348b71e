package org.tellevo.ads.common.internal;

import java.io.IOException;

/**
 * The request body could not be written.
 */
public class RequestWriteException extends IOException {

    public RequestWriteException(IOException cause) {
        super(cause);
    }
}
