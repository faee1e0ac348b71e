/*
 * Defines one step of a request pipeline: an interceptor reads the chain's request and calls
 * proceed to get the response from later steps.
 */
package org.tellevo.ads.common.internal;

import java.io.IOException;

import org.tellevo.ads.common.network.Request;

public interface Interceptor {
    HttpResponse intercept(Chain chain) throws IOException;

    interface Chain {
        Request request();

        HttpResponse proceed(Request request) throws IOException;
    }
}
