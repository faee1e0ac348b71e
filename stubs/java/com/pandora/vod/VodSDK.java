// Stand-in for the video SDK's entry (com.pandora.vod): log switch only.
package com.pandora.vod;

public final class VodSDK {
    public static volatile boolean logEnabled;

    public static void openAllVodLog() {
        logEnabled = true;
    }
}
