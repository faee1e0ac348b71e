// Stand-in for the video engine's playable-source type (com.ss.ttvideoengine.strategy.source).
package com.ss.ttvideoengine.strategy.source;

public interface StrategySource {
    String vid();
}
