// Stand-in for the video engine's strategy statistics (com.ss.ttvideoengine.strategy.common): reports nothing.
package com.ss.ttvideoengine.strategy.common;

import com.ss.ttvideoengine.TTVideoEngine;

public class StrategyStatic {
    public final int scene;

    public StrategyStatic(int scene) {
        this.scene = scene;
    }

    public void updateConfig() {
    }

    public void engineCreate(TTVideoEngine engine) {
    }

    public void onPrepared(TTVideoEngine engine) {
    }
}
