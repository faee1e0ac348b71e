// Stand-in for the video engine's common strategy (com.ss.ttvideoengine.strategy.common): no engine looper, and
// nothing to configure on the engine stand-in.
package com.ss.ttvideoengine.strategy.common;

import com.ss.mediakit.medialoader.AVMDLDataLoaderConfigure;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.model.VideoInfo;

public class StrategyCommon {
    public boolean enableEngineLooper() {
        return false;
    }

    public void updateConfig() {
    }

    public void setVideoInfo(TTVideoEngine engine, VideoInfo videoInfo) {
    }

    public void setCodecType(TTVideoEngine engine, String codecType) {
    }

    public void engineCreate(TTVideoEngine engine) {
    }

    public void mdlStart(AVMDLDataLoaderConfigure configure) {
    }
}
