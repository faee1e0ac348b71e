// Stand-in for the video engine's remote settings (com.ss.ttvideoengine): no settings are fetched, every key reads 0.
package com.ss.ttvideoengine;

public final class VodSettings {
    public static int getVodInt(String key) {
        return 0;
    }
}
