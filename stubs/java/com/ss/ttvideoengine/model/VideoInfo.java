// Stand-in for the video engine's per-stream info record (com.ss.ttvideoengine.model).
package com.ss.ttvideoengine.model;

public class VideoInfo {
}
