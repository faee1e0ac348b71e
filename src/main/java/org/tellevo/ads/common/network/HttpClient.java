/*
 * Starts GET or POST request builders from a URL string. The string is parsed into a Url first, so
 * a malformed string throws here.
 */
package org.tellevo.ads.common.network;

public class HttpClient {

    public static Request.Builder get(String url) {
        return newRequest(url, Request.RequestMethod.GET);
    }

    public static Request.Builder post(String url) {
        return newRequest(url, Request.RequestMethod.POST);
    }

    private static Request.Builder newRequest(String url,
                                              Request.RequestMethod method) {
        return new Request.Builder(Url.builderFrom(url).build(), method);
    }
}
