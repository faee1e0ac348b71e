// Stand-in for the video engine's strategy listener (com.ss.ttvideoengine.strategy): the app creates pre-render engines.
package com.ss.ttvideoengine.strategy;

import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.strategy.source.StrategySource;

public interface EngineStrategyListener {
    TTVideoEngine createPreRenderEngine(StrategySource source);

    void onPreRenderEngineCreated(TTVideoEngine engine, StrategySource source);
}
