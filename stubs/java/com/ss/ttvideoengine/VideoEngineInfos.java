// Stand-in for the video engine's info event (com.ss.ttvideoengine): a key and the media-loader figures.
package com.ss.ttvideoengine;

public class VideoEngineInfos {
    private final String key;
    private final String playTaskKey;
    private final long hitCacheSize;

    public VideoEngineInfos(String key, String playTaskKey, long hitCacheSize) {
        this.key = key;
        this.playTaskKey = playTaskKey;
        this.hitCacheSize = hitCacheSize;
    }

    public String getKey() { return key; }
    public String getUsingMDLPlayTaskKey() { return playTaskKey; }
    public long getUsingMDLHitCacheSize() { return hitCacheSize; }
}
