/*
 * Thin wrapper over the private "pssdk" SharedPreferences; with no application context reads
 * return the given default (0 for longs) and writes are dropped.
 */
package com.bytedance.sdk.shortplay.detail;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

public final class PrefsStore {
    public static long getLongPref(String key) {
        SharedPreferences sp = getPrefs();
        return sp == null ? 0L : sp.getLong(key, 0);
    }

    @Nullable
    static SharedPreferences getPrefs() {
        Context context = AppContext.getContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("pssdk", 0);
    }

    public static String getStringPref(String key, String defValue) {
        SharedPreferences sp = getPrefs();
        return sp == null ? defValue  : sp.getString(key, defValue);
    }

    public static void putStringPref(String key, String value) {
        SharedPreferences sp = getPrefs();
        if (sp != null) {
            // apply() commits the edit asynchronously, so a read right after sees the new value in
            // memory while the disk write may still be pending.
            sp.edit().putString(key, value).apply();
        }
    }
}
