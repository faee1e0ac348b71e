// Stand-in for the video engine's strategy settings (com.ss.ttvideoengine.strategy): no remote settings, so no
// scene has a preload or pre-render config and the strategies keep their defaults.
package com.ss.ttvideoengine.strategy;

import org.json.JSONObject;

public final class StrategySettings {
    private static final StrategySettings INSTANCE = new StrategySettings();

    public static StrategySettings getInstance() {
        return INSTANCE;
    }

    public void update() {
    }

    public JSONObject getPreload(int scene) {
        return null;
    }

    public JSONObject getPreRender(int scene) {
        return null;
    }
}
