/*
 * Describes one HTTP call and runs it in the background. Request.Builder collects URL path and
 * query additions, headers, body parameters, timeouts and a tag. execute hands dispatch to
 * TaskManager's request thread, where a Request is built and run by RequestExecutor. The outcome
 * reaches the Callback as onSuccess with the body or onError with a message. Body parameters are
 * serialized to JSON for the request body.
 */
package org.tellevo.ads.common.network;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.tellevo.ads.common.internal.HttpResponse;
import org.tellevo.ads.common.internal.RequestBody;
import org.tellevo.ads.common.internal.RequestExecutor;
import org.tellevo.ads.common.task.TaskManager;

public class Request {
    private final String url;
    private final RequestMethod method;
    private final Map headers;
    private final RequestBody body;
    private final int connectTimeout;
    private final int readTimeout;
    private final int retries;
    private final Object tag;

    public enum RequestMethod {
        GET, POST
    }

    public static class Builder {
        private final Url.UrlBuilder url;
        private final RequestMethod method;
        private final Map headers = new HashMap();
        private final QueryParams.QueryParamsBuilder params;
        /**
         * The defaults are 15 s to connect and 20 s to read, both stored in milliseconds.
         */
        private int connectTimeout = 15000; // ms
        private int readTimeout = 20000; // ms
        private int retries = 1;
        private Object tag;

        public Builder(Url url, RequestMethod method) {
            // The Url is rendered and parsed again, so path and query additions here work on a
            // separate UrlBuilder.
            this.url = url.toBuilder();
            this.method = method;
            this.params = QueryParams.newBuilder();
        }

        public Builder param(String name, int value) {
            // Body parameters are recorded only for POST. On a GET builder every param overload
            // does nothing and the body stays "{}".
            if (method == RequestMethod.POST) {
                params.putInt(name, value);
            }
            return this;
        }

        public Builder param(String name, boolean value) {
            if (method == RequestMethod.POST) {
                params.putBoolean(name, value);
            }
            return this;
        }

        public Builder param(String name, String value) {
            if (method == RequestMethod.POST) {
                params.putString(name, value);
            }
            return this;
        }

        public Builder param(Map<String, Object> map) {
            if (method == RequestMethod.POST) {
                params.putAll(map);
            }
            return this;
        }

        /**
         * A string that is not valid JSON is ignored, and earlier parameters stay untouched.
         */
        public Builder param(String jsonString) {
            if (method == RequestMethod.POST) {
                try {
                    params.putAllJson(new JSONObject(jsonString));
                } catch (JSONException ignored) {
                }
            }
            return this;
        }

        public Builder param(JSONObject jsonObject) {
            if (method == RequestMethod.POST) {
                params.putAllJson(jsonObject);
            }
            return this;
        }

        public Builder addHeader(String name, Object value) {
            // Empty names and null values are skipped, so addHeader cannot clear a header;
            // removeHeader does that.
            if (!TextUtils.isEmpty(name) && value != null) {
                headers.put(name, value);
            }
            return this;
        }

        public Builder removeHeader(String name) {
            if (!TextUtils.isEmpty(name)) {
                headers.remove(name);
            }
            return this;
        }

        public Builder path(String segment) {
            url.addPathSegment(segment);
            return this;
        }

        public Builder path(int segment) {
            url.addPathSegment(segment);
            return this;
        }

        public Builder path(boolean segment) {
            url.addPathSegment(segment);
            return this;
        }

        public Builder query(String name, String value) {
            url.addQuery(name, value);
            return this;
        }

        public Builder query(String name, long value) {
            url.addQuery(name, value);
            return this;
        }

        public Builder query(String name, int value) {
            url.addQuery(name, value);
            return this;
        }

        public Builder query(String name, boolean value) {
            url.addQuery(name, value);
            return this;
        }

        public Builder query(Map<String, Object> map) {
            url.addQueryMap(map);
            return this;
        }

        public Builder connectTimeout(int timeout, TimeUnit unit) {
            // Converts to milliseconds and caps at Integer.MAX_VALUE. For example, 2 SECONDS gives
            // 2000, while 30 DAYS (2,592,000,000 ms) is clamped to 2147483647.
            connectTimeout = (int) Math.min(unit.toMillis(timeout), Integer.MAX_VALUE);
            return this;
        }

        public Builder readTimeout(int timeout, TimeUnit unit) {
            readTimeout = (int) Math.min(unit.toMillis(timeout), Integer.MAX_VALUE);
            return this;
        }

        public Builder retry(int count) {
            retries = count;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Only dispatch calls this, so each execute builds a fresh Request.
         */
        private Request build() {
            return new Request(this);
        }

        private void dispatch(Callback callback) {
            HttpResponse response;
            // Building the Request happens inside the try as well, so failures in URL rendering or
            // body serialization also reach onError.
            try {
                response = new RequestExecutor(build()).execute();
            } catch (Throwable thr) {
                // A throwable with no message is reported with a generic text instead of null.
                String error = thr.getMessage() == null ? "Request Has Error!" : thr.getMessage();

                callback.onError(error);
                return;
            }

            if (response.isSuccessful()) {
                callback.onSuccess(response.getBody());
            } else {
                // An unsuccessful response passes its body text, not a status code, to onError.
                callback.onError(response.getBody());
            }
        }

        public void execute(Callback callback) {
            // Returns at once; dispatch, and with it the callback, runs on the thread TaskManager
            // provides.
            TaskManager.getInstance().runRequestThread(() -> dispatch(callback));
        }
    }

    public RequestBody getBody() {
        return body;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public Map getHeaders() {
        return headers;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public String getUrl() {
        return url;
    }

    private Request(Builder builder) {
        // The URL string and the JSON body are fixed here from the builder's state at build time.
        // The headers map is the builder's own map.
        url = builder.url.build().toString();
        method = builder.method;
        headers = builder.headers;
        body = new RequestBody(builder.params.build().toJson());
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        retries = builder.retries;
        tag = builder.tag;
    }
}
