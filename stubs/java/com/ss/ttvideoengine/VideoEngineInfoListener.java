// Stand-in for the video engine's info listener (com.ss.ttvideoengine).
package com.ss.ttvideoengine;

public interface VideoEngineInfoListener {
    void onVideoEngineInfos(VideoEngineInfos infos);
}
