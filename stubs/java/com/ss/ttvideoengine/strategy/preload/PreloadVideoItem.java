// Stand-in for the video engine's preload item (com.ss.ttvideoengine.strategy.preload): a playlist index and its source.
package com.ss.ttvideoengine.strategy.preload;

import com.ss.ttvideoengine.strategy.source.StrategySource;

import java.util.ArrayList;
import java.util.List;

public class PreloadVideoItem {
    public final int index;
    public final StrategySource source;

    public PreloadVideoItem(int index, StrategySource source) {
        this.index = index;
        this.source = source;
    }

    public static List<Integer> indexes(List<PreloadVideoItem> items) {
        List<Integer> indexes = new ArrayList<>();
        if (items != null) for (PreloadVideoItem item : items) indexes.add(item.index);
        return indexes;
    }

    @Override
    public String toString() {
        return index + " " + source.vid();
    }
}
