// Stand-in for the video engine's media-type constants (com.ss.ttvideoengine.model).
package com.ss.ttvideoengine.model;

public final class VideoRef {
    public static final int TYPE_VIDEO = 0;
}
