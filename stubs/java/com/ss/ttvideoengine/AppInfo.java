// Stand-in for the video engine's app info (com.ss.ttvideoengine): the stand-in has no default API host.
package com.ss.ttvideoengine;

public final class AppInfo {
    public static String getDefaultVodTopHostV2() {
        return null;
    }
}
