// Stand-in for the video engine's fetched video model (com.ss.ttvideoengine.model); the stand-in fetches none.
package com.ss.ttvideoengine.model;

import com.ss.ttvideoengine.Resolution;

public class VideoModel implements IVideoModel {
    @Override
    public Resolution[] getSupportResolutions() {
        return new Resolution[0];
    }
}
