// Stand-in for the video engine's helpers (com.ss.ttvideoengine.utils): empty check, host replacement in a URL.
package com.ss.ttvideoengine.utils;

import android.net.Uri;

import org.json.JSONArray;

public final class TTHelper {
    public static boolean isEmpty(JSONArray array) {
        return array == null || array.length() == 0;
    }

    /** The URL with its host (and port) replaced by {@code host}; null when the URL has no host. */
    public static String replaceHostInURL(String url, String host) {
        Uri uri = Uri.parse(url);
        if (uri.getAuthority() == null || host == null) return null;
        return uri.buildUpon().encodedAuthority(host).build().toString();
    }
}
