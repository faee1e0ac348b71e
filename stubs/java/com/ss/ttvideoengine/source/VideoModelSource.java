// Stand-in for the video engine's model source (com.ss.ttvideoengine.source): a vid, its model and a chosen quality.
package com.ss.ttvideoengine.source;

import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.model.IVideoModel;
import com.ss.ttvideoengine.strategy.source.StrategySource;

public class VideoModelSource implements StrategySource {
    private String vid;
    public IVideoModel model;
    public Resolution resolution;

    @Override
    public String vid() {
        return vid;
    }

    public static class Builder {
        private final VideoModelSource source = new VideoModelSource();

        public Builder setVid(String vid) { source.vid = vid; return this; }
        public Builder setVideoModel(IVideoModel model) { source.model = model; return this; }
        public Builder setResolution(Resolution resolution) { source.resolution = resolution; return this; }
        public VideoModelSource build() { return source; }
    }
}
