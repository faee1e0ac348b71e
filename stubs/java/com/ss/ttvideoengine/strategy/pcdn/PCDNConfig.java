// Stand-in for the video engine's peer-CDN settings (com.ss.ttvideoengine.strategy.pcdn): no peer CDN.
package com.ss.ttvideoengine.strategy.pcdn;

import com.ss.mediakit.medialoader.AVMDLDataLoaderConfigure;
import com.ss.ttvideoengine.TTVideoEngine;

public final class PCDNConfig {
    public static void configEngine(TTVideoEngine engine) {
    }

    public static void configMDL(AVMDLDataLoaderConfigure configure) {
    }
}
