// Stand-in for the video engine's app-info access (com.ss.ttvideoengine): the app id of the video SDK's environment,
// the engine's device id, no host selection and no top hosts.
package com.ss.ttvideoengine;

import org.json.JSONArray;

import playerconfig.AdHelper;
import playerenv.PlayerEnv;

public final class InfoWrapper {
    public static String getAppID() {
        AdHelper settings = PlayerEnv.getCurrent();
        return settings == null ? null : settings.appId;
    }

    public static String getDeviceID() {
        return TTVideoEngine.getDeviceID();
    }

    public static boolean getUseHostSelect() {
        return false;
    }

    public static JSONArray getTopHostArrayV2() {
        return new JSONArray();
    }
}
