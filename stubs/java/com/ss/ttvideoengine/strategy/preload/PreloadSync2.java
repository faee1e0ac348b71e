// Stand-in for the video engine's preload round (com.ss.ttvideoengine.strategy.preload): the engine stand-in keeps
// no media cache, so a round preloads nothing and ends as soon as it starts.
package com.ss.ttvideoengine.strategy.preload;

import java.util.List;

public class PreloadSync2 {
    public final List<PreloadVideoItem> items;
    private PreloadListener2 listener;
    private boolean done;

    public PreloadSync2(List<PreloadVideoItem> items, PreloadTaskFactory factory, int size, String reason) {
        this.items = items;
    }

    public void setListener(PreloadListener2 listener) {
        this.listener = listener;
    }

    public void start() {
        if (done) return;
        done = true;
        if (listener != null) listener.onPreloadDone();
    }

    public void stop(String reason) {
        done = true;
    }

    public boolean isDone() {
        return done;
    }
}
