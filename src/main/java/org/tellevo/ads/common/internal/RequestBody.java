/*
 * Wraps a JSON string sent as a request body, giving its size in UTF-8 bytes and writing those
 * bytes to a stream.
 */
package org.tellevo.ads.common.internal;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class RequestBody {
    private final String content;

    public RequestBody(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return this.content;
    }

    public long contentLength() {
        // Null or empty content has length 0. Otherwise bytes are counted, not characters, so "é"
        // gives 2.
        if (TextUtils.isEmpty(this.content)) return 0;
        return this.content.getBytes(StandardCharsets.UTF_8).length;
    }

    public String getContentType() {
        return "application/json";
    }

    public void writeTo(OutputStream out) throws IOException {
        // A null stream is ignored, and after writing the stream is flushed but not closed.
        if (out == null) return;
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
