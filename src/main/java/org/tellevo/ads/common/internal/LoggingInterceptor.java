/*
 * Logs each request and its response under the HTTP tag around the rest of the chain and measures
 * how long that downstream call took. The response from chain.proceed is returned unchanged, and
 * any failure is logged and rethrown.
 */
package org.tellevo.ads.common.internal;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.network.Request;

public class LoggingInterceptor implements Interceptor {

    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();

        final String tag = "HTTP";
        // A POST with a 52-byte body logs "--> POST <url> (52-byte body)", while GET lines carry
        // no size.
        AdsLog.iTag(tag, "--> " + request.getMethod().name() + " " + request.getUrl() + (request.getMethod() == Request.RequestMethod.POST ? " (" + request.getBody().contentLength() + "-byte body)" : ""));

        if (request.getMethod() == Request.RequestMethod.GET) {
            AdsLog.iTag(tag, "--> END " + request.getMethod().name());
        } else {
            // For any method but GET, the whole body text is logged through RequestBody.toString.
            AdsLog.iTag(tag, request.getBody().toString());
            AdsLog.iTag(tag, "--> END " + request.getMethod().name());
        }

        // The timer starts after the request lines are logged, so it covers only the downstream
        // interceptors.
        long startNs = System.nanoTime();
        HttpResponse response;

        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            AdsLog.iTag(tag, "<-- HTTP FAILED: " + e);
            throw e;
        }

        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        String content = response.getBody();

        AdsLog.iTag(tag, "<-- " + response.getCode() + ' ' + request.getUrl() + " (" + tookMs + "ms" + ", " + content.length() + "-byte body)");

        // An empty body skips logging the content and only closes the block.
        if (TextUtils.isEmpty(content)) {
            AdsLog.iTag(tag, "<-- END HTTP");

            return response;
        }

        AdsLog.iTag(tag, content);
        AdsLog.iTag(tag, "<-- END HTTP (" + content.length() + "-byte body)");
        return response;
    }
}
