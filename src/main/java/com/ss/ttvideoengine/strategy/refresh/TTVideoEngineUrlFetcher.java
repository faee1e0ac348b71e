/*
 * Declares the URL fetcher contract: a fetcher typed to take a UrlRequest and yield a UrlResult, a
 * Factory that builds one per engine, and the two immutable value classes. Each value class has a
 * dump helper that renders its fields as space-separated text.
 */
package com.ss.ttvideoengine.strategy.refresh;

import androidx.annotation.NonNull;

import com.ss.ttvideoengine.TTVideoEngine;

public interface TTVideoEngineUrlFetcher extends TTVideoEngineFetcher<TTVideoEngineUrlFetcher.UrlRequest, TTVideoEngineUrlFetcher.UrlResult> {

    /**
     * Builds a fetcher bound to the engine passed in, which must not be null.
     */
    interface Factory {
        TTVideoEngineUrlFetcher create(@NonNull TTVideoEngine engine);
    }

    /**
     * Immutable input holding the id, cache key and URL.
     */
    class UrlRequest {
        public final String vid;
        public final String cacheKey;
        public final String url;

        public UrlRequest(String vid, String cacheKey, String url) {
            this.vid = vid;
            this.cacheKey = cacheKey;
            this.url = url;
        }

        /**
         * Returns null for a null request; otherwise gives "vid cacheKey url", with null fields
         * printed as "null".
         */
        static String dump(UrlRequest result) {
            if (result == null) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            builder.append(result.vid)
                    .append(" ")
                    .append(result.cacheKey)
                    .append(" ")
                    .append(result.url);
            return builder.toString();
        }
    }

    class UrlResult {
        public final String url;
        public final long expireTimeInMS;

        public UrlResult(String url, long expireTimeInMS) {
            this.url = url;
            this.expireTimeInMS = expireTimeInMS;
        }

        /**
         * Returns null for a null result; otherwise gives "url expireTimeInMS".
         */
        static String dump(UrlResult result) {
            if (result == null) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            builder.append(result.url)
                    .append(" ")
                    .append(result.expireTimeInMS);
            return builder.toString();
        }
    }
}
