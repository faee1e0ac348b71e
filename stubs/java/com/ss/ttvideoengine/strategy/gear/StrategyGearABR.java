// Stand-in for the video engine's adaptive-bitrate strategy (com.ss.ttvideoengine.strategy.gear): the engine
// stand-in plays one quality and predicts no speed.
package com.ss.ttvideoengine.strategy.gear;

import com.ss.ttvideoengine.superresolution.SRStrategyConfig;

public final class StrategyGearABR {
    public static void initGlobalConfig() {
    }

    public static void updateSRStrategyConfig(SRStrategyConfig config) {
    }

    public static void startSpeedPredictor() {
    }
}
