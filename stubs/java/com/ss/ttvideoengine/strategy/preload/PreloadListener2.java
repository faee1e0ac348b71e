// Stand-in for the video engine's preload listener (com.ss.ttvideoengine.strategy.preload). Results: 2 done, 3 failed.
package com.ss.ttvideoengine.strategy.preload;

public interface PreloadListener2 {
    void onPreloadItemResult(PreloadVideoItem item, int result);

    void onPreloadDone();
}
