/*
 * Sends one Request through a newly built interceptor chain and blocks the calling thread until
 * the HttpResponse has been read.
 */
package org.tellevo.ads.common.internal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.network.Request;

public class RequestExecutor {

    private final Request request;

    public RequestExecutor(Request request) {
        this.request = request;
    }

    public HttpResponse execute() throws IOException {
        List<Interceptor> interceptors = new ArrayList<>();
        // Logging goes first, and only when AdsLog has logging enabled, so that it wraps the
        // network call. HttpConnectionInterceptor goes last because it does the transfer and never
        // proceeds.
        if (AdsLog.isLogEnabled()) {
            interceptors.add(new LoggingInterceptor());
        }
        interceptors.add(new HttpConnectionInterceptor());
        Interceptor.Chain chain = new RealInterceptorChain(interceptors, 0, request);
        return chain.proceed(request);
    }

}
