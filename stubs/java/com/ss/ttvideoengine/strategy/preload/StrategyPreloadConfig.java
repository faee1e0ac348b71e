// Stand-in for the video engine's app-given preload config (com.ss.ttvideoengine.strategy.preload).
package com.ss.ttvideoengine.strategy.preload;

public class StrategyPreloadConfig {
}
