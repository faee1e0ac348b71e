/*
 * Holds the status code, raw header map and fully read body of one HTTP reply; the headers are
 * reachable only through toString.
 */
package org.tellevo.ads.common.internal;

import java.util.Map;

public class HttpResponse {
    private final int code;

    private final Map headers;

    private final String body;

    public HttpResponse(int code, Map headers, String body) {
        this.code = code;
        this.headers = headers;
        this.body = body;
    }

    @Override
    public String toString() {
        return "Response{code=" + this.code + ", headers=" + this.headers + ", body=" + this.body + "}";
    }

    public String getBody() {
        return this.body;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Only exactly 200 counts as success, so 201 or 204 return false.
     */
    public boolean isSuccessful() {
        return this.code == 200;
    }
}
