// Stand-in for the video engine's callback interface (com.ss.ttvideoengine): every method has an empty default.
// Playback states: 0 stopped, 1 playing, 2 paused, 3 error. Load states: 0 unknown, 1 playable, 2 stalled, 3 error.
package com.ss.ttvideoengine;

import com.ss.ttvideoengine.utils.Error;

import java.util.Map;

public interface VideoEngineCallback {
    default void onPrepare(TTVideoEngine engine) {}
    default void onPrepared(TTVideoEngine engine) {}
    default void onReadyForDisplay(TTVideoEngine engine) {}
    default void onRenderStart(TTVideoEngine engine) {}
    default void onPlaybackStateChanged(TTVideoEngine engine, int playbackState) {}
    default void onLoadStateChanged(TTVideoEngine engine, int loadState) {}
    default void onBufferingUpdate(TTVideoEngine engine, int percent) {}
    default void onCompletion(TTVideoEngine engine) {}
    default void onCurrentPlaybackTimeUpdate(TTVideoEngine engine, int currentPlaybackTime) {}
    default void onError(Error error) {}
    default void onVideoSizeChanged(TTVideoEngine engine, int width, int height) {}
    default void onFrameDraw(int frameCount, Map map) {}
    default void onVideoURLRouteFailed(Error error, String url) {}
    default void onVideoStreamBitrateChanged(Resolution resolution, int bitrate) {}
    default void onVideoStatusException(int status) {}
}
