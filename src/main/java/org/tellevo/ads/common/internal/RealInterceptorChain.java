/*
 * Walks an interceptor list. proceed calls the interceptor at this chain's index and hands it a
 * new chain for the next index. With [logging, http], proceed at 0 calls logging with a chain at
 * 1, whose proceed calls http with a chain at 2, so the last interceptor must answer without
 * proceeding.
 */
package org.tellevo.ads.common.internal;

import java.io.IOException;
import java.util.List;

import org.tellevo.ads.common.network.Request;

public class RealInterceptorChain implements Interceptor.Chain {

    private final List<Interceptor> interceptors;
    private final Request request;
    private final int index;

    public RealInterceptorChain(List<Interceptor> interceptors, int index, Request request) {
        this.interceptors = interceptors;
        this.request = request;
        this.index = index;
    }

    @Override
    public Request request() {
        return request;
    }

    @Override
    public HttpResponse proceed(Request request) throws IOException {
        if (index > this.interceptors.size()) {
            throw new RuntimeException("Interceptors Index Has Error!");
        }
        // The next chain carries the request given to proceed, so an interceptor can pass a
        // different request onward.
        RealInterceptorChain next =  new RealInterceptorChain(this.interceptors, index + 1, request);
        Interceptor interceptor = interceptors.get(index);
        return interceptor.intercept(next);
    }

}
