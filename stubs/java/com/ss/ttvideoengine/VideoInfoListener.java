// Stand-in for the video engine's fetched-model listener (com.ss.ttvideoengine).
package com.ss.ttvideoengine;

import com.ss.ttvideoengine.model.VideoModel;

public interface VideoInfoListener {
    boolean onFetchedVideoInfo(VideoModel model);
}
