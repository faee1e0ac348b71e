/*
 * Copies a JSONObject's top-level keys into a new HashMap, and gives an empty map for null.
 */
package org.tellevo.ads.common.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class ConvertUtils {

    private ConvertUtils() {
    }

    public static Map<String, Object> jsonObjectToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // opt returns each value as stored, so nested objects stay JSONObject and a JSON
                // null becomes JSONObject.NULL.
                map.put(key, json.opt(key));
            }
        }
        return map;
    }
}
