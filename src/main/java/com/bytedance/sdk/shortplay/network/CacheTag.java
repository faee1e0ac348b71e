/*
 * Pairs a cache-rule key with request parameters and derives a memoized cache file name from them.
 */
package com.bytedance.sdk.shortplay.network;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bytedance.sdk.shortplay.detail.DeviceInfo;

import org.json.JSONObject;

public class CacheTag {
    public final String key;
    private final JSONObject params;
    private String cachedKey;

    public CacheTag(String key, JSONObject params) {
        this.key = key;
        this.params = params;
    }

    @Nullable
    public final String buildCacheKey() {
        if (cachedKey == null) {
            JSONObject jsonObject = params;
            if (jsonObject == null) {
                return null;
            }
            String bodyString = jsonObject.toString();
            if (bodyString.isEmpty()) {
                return null;
            }
            String hash = DeviceInfo.md5(bodyString);
            if (TextUtils.isEmpty(hash)) {
                return null;
            }
            cachedKey = key + hash;
        }
        return cachedKey;
    }
}
