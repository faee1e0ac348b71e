// Stand-in for the video engine's model built from play-auth data (com.ss.ttvideoengine.model): a vid, a duration
// in seconds and one stream per quality.
package com.ss.ttvideoengine.model;

import com.ss.ttvideoengine.Resolution;

import java.util.ArrayList;
import java.util.List;

public class BareVideoModel implements IVideoModel {
    public String vid;
    public long duration;
    public boolean adaptive;
    public List<BareVideoInfo> videoInfos = new ArrayList<>();

    @Override
    public Resolution[] getSupportResolutions() {
        List<Resolution> list = new ArrayList<>();
        for (BareVideoInfo info : videoInfos) {
            if (info.resolution != null && info.resolution != Resolution.Undefine && !list.contains(info.resolution)) {
                list.add(info.resolution);
            }
        }
        return list.toArray(new Resolution[0]);
    }

    /** The stream of the given quality, else the first. */
    public BareVideoInfo infoFor(Resolution resolution) {
        for (BareVideoInfo info : videoInfos) {
            if (info.resolution == resolution) return info;
        }
        return videoInfos.isEmpty() ? null : videoInfos.get(0);
    }

    public static class Builder {
        private final BareVideoModel model = new BareVideoModel();

        public Builder vid(String vid) { model.vid = vid; return this; }
        public Builder duration(long duration) { model.duration = duration; return this; }
        @SuppressWarnings("unchecked")
        public Builder setVideoInfos(List infos) { model.videoInfos = new ArrayList<>(infos); return this; }
        public Builder adaptive(boolean adaptive) { model.adaptive = adaptive; return this; }

        public BareVideoModel build() {
            return model;
        }
    }
}
