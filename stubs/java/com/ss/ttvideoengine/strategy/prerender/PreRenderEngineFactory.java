// Stand-in for the video engine's pre-render engine factory (com.ss.ttvideoengine.strategy.prerender).
package com.ss.ttvideoengine.strategy.prerender;

import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.strategy.source.StrategySource;

public interface PreRenderEngineFactory {
    TTVideoEngine createPreRenderEngine(StrategySource source);

    void onPreRenderEngineCreated(TTVideoEngine engine, StrategySource source);
}
