/*
 * The playable model of one episode and its duration in seconds, as EngineFactory.buildVideoInfo builds them.
 */
package com.bytedance.sdk.shortplay.detail.video;

import com.ss.ttvideoengine.model.BareVideoModel;

public final class VideoInfoHolder {
    public final BareVideoModel model;
    public final long duration;

    public VideoInfoHolder(BareVideoModel model, long duration) {
        this.model = model;
        this.duration = duration;
    }
}
