// Stand-in for the video engine's host selection (com.ss.ttvideoengine.net): a host list per type, taken in turn.
package com.ss.ttvideoengine.net;

import android.util.SparseArray;

import org.json.JSONArray;

public final class ChannelSelect {
    private static final ChannelSelect INSTANCE = new ChannelSelect();
    private final SparseArray<JSONArray> hosts = new SparseArray<>();

    public static ChannelSelect getInstance() {
        return INSTANCE;
    }

    public synchronized void setHostList(int type, JSONArray list) {
        hosts.put(type, list);
    }

    /** The host after {@code current} in the type's list, or its first host; null without hosts. */
    public synchronized String selectNext(int type, String current) {
        JSONArray list = hosts.get(type);
        if (list == null || list.length() == 0) return null;
        for (int i = 0; i < list.length(); i++) {
            if (list.optString(i).equals(current)) return list.optString((i + 1) % list.length());
        }
        return list.optString(0);
    }
}
