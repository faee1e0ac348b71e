// Stand-in for the video engine's first strategy version (com.ss.ttvideoengine.strategy): it keeps the playlist
// and the playing engine, and neither preloads nor pre-renders (so it creates no engine through the listener).
package com.ss.ttvideoengine.strategy;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.mediakit.medialoader.AVMDLDataLoaderConfigure;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.model.VideoInfo;
import com.ss.ttvideoengine.strategy.preload.PreloadTaskFactory;
import com.ss.ttvideoengine.strategy.preload.StrategyPreloadConfig;
import com.ss.ttvideoengine.strategy.prerender.PreRenderSurfaceHolder;
import com.ss.ttvideoengine.strategy.source.StrategySource;
import com.ss.ttvideoengine.superresolution.SRStrategyConfig;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class StrategyManager1 implements IStrategyManager {
    private static final StrategyManager1 INSTANCE = new StrategyManager1();
    private final List<StrategySource> sources = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WeakReference<TTVideoEngine> playEngine = new WeakReference<>(null);

    static StrategyManager1 instance() {
        return INSTANCE;
    }

    @Override public int version() { return VERSION_1; }
    @Override public Handler handler() { return handler; }
    @Override public void setStrategySources(List<StrategySource> list) { sources.clear(); if (list != null) sources.addAll(list); }
    @Override public void addStrategySources(List<StrategySource> list) { if (list != null) sources.addAll(list); }
    @Override public List<StrategySource> getSource() { return sources; }
    @Override public void enginePlay(TTVideoEngine engine) { playEngine = new WeakReference<>(engine); }
    @Override public TTVideoEngine getPlayEngine() { return playEngine.get(); }

    @Override
    public int getPlayIndex() {
        TTVideoEngine engine = getPlayEngine();
        if (engine == null) return -1;
        for (int i = 0; i < sources.size(); i++) {
            if (sources.get(i) != null && TextUtils.equals(sources.get(i).vid(), engine.getVideoID())) return i;
        }
        return -1;
    }

    /** Nothing is preloaded, so nothing waits on a preload. */
    @Override public boolean isPreloaded(String vid) { return true; }
    @Override public TTVideoEngine getPreRenderEngine(StrategySource source) { return null; }
    @Override public TTVideoEngine getPreRenderEngine(String vid) { return null; }
    @Override public TTVideoEngine removePreRenderEngine(String vid) { return null; }
    @Override public boolean enableEngineLooper() { return false; }
    @Override public void initGearGlobalConfig() {}
    @Override public void enable(int scene, int strategyType) {}
    @Override public void controlEngineRelease(boolean enable) {}
    @Override public void enableOptPreRenderOnSourceUpdate(boolean enable) {}
    @Override public void enableReleasePreRenderEngineInstanceByLRU(boolean enable) {}
    @Override public void preload(int index) {}
    @Override public void preloadFirst(boolean enable) {}
    @Override public void setVideoInfo(TTVideoEngine engine, VideoInfo videoInfo) {}
    @Override public void engineCreate(TTVideoEngine engine) {}
    @Override public void updateSettings() {}
    @Override public void codecType(TTVideoEngine engine, String codecType) {}
    @Override public void onPrepared(TTVideoEngine engine) {}
    @Override public void engineRenderStart(TTVideoEngine engine) {}
    @Override public void bufferStart(TTVideoEngine engine, int tag, int percent, int code) {}
    @Override public void mdlStart(AVMDLDataLoaderConfigure configure) {}
    @Override public void mdlCleanCache() {}
    @Override public void updateSRStrategyConfig(SRStrategyConfig config) {}
    @Override public void enablePreRenderSurfaceHolder(boolean enable) {}
    @Override public void setPreRenderSurfaceHolder(String id, PreRenderSurfaceHolder holder) {}
    @Override public void setPreloadTaskFactory(PreloadTaskFactory factory) {}
    @Override public void setListener(EngineStrategyListener listener) {}
    @Override public void startSpeedPredictor() {}
    @Override public void setCustomPreloadConfig(StrategyPreloadConfig config) {}
}
