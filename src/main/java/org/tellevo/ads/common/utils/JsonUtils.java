/*
 * Lets callers read through missing keys and null containers in one chain. For example,
 * getString(getJSONObject(root, "a"), "b") gives null when "a" is absent, and it does not throw.
 */
package org.tellevo.ads.common.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe JSON reads: a missing value or a null container gives null (or 0).
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static JSONObject format(String json) {
        // isBlank screens out null and whitespace-only text, and malformed JSON is swallowed as
        // well, so null here can mean either case.
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        // has and isNull run first, so a key stored as JSON null yields defaultValue instead of
        // the text "null". optString turns other values into text, so {"n":5} gives "5".
        return json == null || !json.has(key) || json.isNull(key) ? defaultValue : json.optString(key, defaultValue);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static int getInt(JSONObject json, String key) {
        // optInt gives 0 for a missing key or a non-numeric value, so a result of 0 can't be told
        // apart from a stored 0.
        return json == null ? 0 : json.optInt(key);
    }

    public static String getStringAtIndex(JSONArray array, int index) {
        // isNull is also true past the array's end, so an out-of-range index gives null here
        // instead of throwing.
        return array == null || array.isNull(index) ? null : array.optString(index, null);
    }

    public static Object getObjectAtIndex(JSONArray array, int index) {
        return array == null ? null : array.opt(index);
    }
}
