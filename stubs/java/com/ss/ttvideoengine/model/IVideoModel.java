// Stand-in for the video engine's video model type (com.ss.ttvideoengine.model): the qualities a video offers.
package com.ss.ttvideoengine.model;

import com.ss.ttvideoengine.Resolution;

public interface IVideoModel {
    Resolution[] getSupportResolutions();
}
