/*
 * Ordered key/value parameters, built through QueryParamsBuilder and rendered either as a query
 * string or as a JSON object. The builder keeps insertion order, and a repeated key keeps its
 * first position but takes the last value.
 */
package org.tellevo.ads.common.network;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryParams {
    /**
     * This is the builder's own map, not a copy, so puts made on the builder after build() also
     * appear here.
     */
    private final Map values;

    public static class QueryParamsBuilder {
        private final Map values;

        private QueryParamsBuilder() {
            values = new LinkedHashMap();
        }

        public QueryParamsBuilder putInt(String key, int value) {
            return put(key, Integer.toString(value));
        }

        public QueryParamsBuilder putBoolean(String key, boolean value) {
            return put(key, Boolean.toString(value));
        }

        public QueryParamsBuilder putString(String key, CharSequence value) {
            return put(key, value);
        }

        public QueryParamsBuilder putAll(Map map) {
            if (map != null) {
                for (Object entry : map.entrySet()) {
                    Map.Entry kv = (Map.Entry) entry;
                    put((String) kv.getKey(), kv.getValue());
                }
            }
            return this;
        }

        public QueryParamsBuilder putAllJson(JSONObject json) {
            if (json != null) {
                // Values keep their JSON types. Nested objects and arrays are stored as they are
                // and are later printed through their toString.
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    try {
                        put(key, json.get(key));
                    } catch (JSONException ignored) {
                    }
                }
            }
            return this;
        }

        private QueryParamsBuilder put(String key, Object value) {
            // Null or empty keys are dropped without notice; null values are kept.
            if (!TextUtils.isEmpty(key)) {
                values.put(key, value);
            }
            return this;
        }

        public QueryParams build() {
            return new QueryParams(this);
        }
    }

    public static QueryParamsBuilder newBuilder() {
        return new QueryParamsBuilder();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (Object name : getKeys()) {
            Object value = getValue((String) name);
            // Example: {a=1, b=} renders as "&a=1&b=", and removing the leading "&" gives
            // "a=1&b=". Values are appended as stored, with no encoding.
            builder.append("&").append(name).append("=").append(value);
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(0);
        }
        return builder.toString();
    }

    public Set getKeys() {
        return values.keySet();
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    /**
     * This JSON form becomes the request body, so an empty parameter set yields "{}".
     */
    public String toJson() {
        return new JSONObject(values).toString();
    }

    private QueryParams(QueryParamsBuilder builder) {
        values = builder.values;
    }
}
