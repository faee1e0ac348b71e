// Stand-in for the video engine's per-engine event logger (com.ss.ttvideoengine): keeps the added features; sends nothing.
package com.ss.ttvideoengine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EngineLogger {
    public final Map<String, Object> features = new ConcurrentHashMap<>();

    public void addFeature(String key, Object value) {
        if (key != null && value != null) features.put(key, value);
    }
}
