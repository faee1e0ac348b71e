/*
 * Provides one process-wide strategy entry point that picks either the StrategyManager1 or the
 * StrategyManager2 implementation and forwards every interface call to it unchanged. The choice is
 * made once, in the private constructor. It combines the static version given to setVersion with
 * two VodSettings integer flags. setVersion has to run before the first instance() call to have
 * any effect, because the delegate is kept in a final field and later changes to the version or
 * the settings never switch it.
 */
package com.ss.ttvideoengine.strategy;

import android.os.Handler;

import androidx.annotation.Nullable;

import com.ss.mediakit.medialoader.AVMDLDataLoaderConfigure;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.VodSettings;
import com.ss.ttvideoengine.model.VideoInfo;
import com.ss.ttvideoengine.strategy.preload.PreloadTaskFactory;
import com.ss.ttvideoengine.strategy.preload.StrategyPreloadConfig;
import com.ss.ttvideoengine.strategy.prerender.PreRenderSurfaceHolder;
import com.ss.ttvideoengine.strategy.source.StrategySource;
import com.ss.ttvideoengine.superresolution.SRStrategyConfig;
import com.ss.ttvideoengine.utils.TTVideoEngineLog;

import java.util.List;

public class StrategyManager implements IStrategyManager {

  /**
   * Delegate chosen at construction; every override below passes its arguments through to it in
   * the same order.
   */
  private final IStrategyManager mInstance;
  /**
   * Volatile so that the double-checked read in instance() never sees a partly built manager from
   * another thread.
   */
  private static volatile StrategyManager sInstance = null;
  /**
   * 0 means setVersion was never called; only VERSION_1 (1) and VERSION_2 (2) are tested against
   * it.
   */
  private static int sStrategyVersion = 0;

  /**
   * Picks the strategy implementation from the settings
   * "enable_engine_strategy_v2" / "enable_engine_strategy_force_v1"
   * and the version given to {@link #setVersion(int)}.
   */
  private StrategyManager() {

    // Each setting counts as on only when its integer value equals 1, which is VERSION_1's value;
    // any other value counts as off.
    final boolean settingsEnableV2
        = VodSettings.getVodInt("enable_engine_strategy_v2") == StrategyManager.VERSION_1;
    final boolean settingsForceV1
        = VodSettings.getVodInt("enable_engine_strategy_force_v1") == StrategyManager.VERSION_1;

    /**
     * 1:settingsForceV1 disables V2 even with setVersion,
     * 2:otherwise use setVersion,
     * 3:without setVersion use settingsEnableV2,
     */
    if ((sStrategyVersion == VERSION_2 || (sStrategyVersion != VERSION_1 && settingsEnableV2)) && !settingsForceV1) {
      // use v2
      mInstance = StrategyManager2.instance();
    } else {
      //use v1
      mInstance = StrategyManager1.instance();
    }

    // Logs the delegate's own version next to the inputs that chose it, so a wrong pick can be
    // traced from the log.
    TTVideoEngineLog.d("StrategyManager", "Version:" + mInstance.version()
        + "[sVersion:"+sStrategyVersion+" settingsEnableV2:"+settingsEnableV2+" settingsForceV1:"+settingsForceV1+"]");
  }

  /**
   * The first caller builds the manager inside the class lock. This is the same lock setVersion
   * writes under, so the constructor sees the latest sStrategyVersion.
   */
  public static StrategyManager instance() {
    if (sInstance == null) {
      synchronized (StrategyManager.class) {
        if (sInstance == null) {
          sInstance = new StrategyManager();
        }
      }
    }
    return sInstance;
  }

  /**
   * Example: setVersion(VERSION_2) and then instance() gives V2 unless
   * enable_engine_strategy_force_v1 is 1. If sStrategyVersion is still 0, the
   * enable_engine_strategy_v2 setting decides.
   */
  public static void setVersion(int version) throws IllegalStateException {
    synchronized (StrategyManager.class) {
      // The late-call error is raised only when the log check returns true; otherwise the value is
      // stored but the existing delegate is kept.
      if (sInstance != null && TTVideoEngineLog.d()) {
        throw new IllegalStateException("Please call this method before StrategyManager.instance()!");
      }
      sStrategyVersion = version;
    }
    TTVideoEngineLog.d("StrategyManager", "setVersion " + version);
  }

  @Override
  public void initGearGlobalConfig() {
    mInstance.initGearGlobalConfig();
  }

  @Override
  public void setStrategySources(List<StrategySource> strategySources) {
    mInstance.setStrategySources(strategySources);
  }

  @Override
  public void addStrategySources(List<StrategySource> strategySources) {
    mInstance.addStrategySources(strategySources);
  }

  @Override
  public List<StrategySource> getSource() {
    return mInstance.getSource();
  }

  @Override
  public void enable(int strategyScene, int enable) {
    mInstance.enable(strategyScene, enable);
  }

  @Override
  @Deprecated
  public void controlEngineRelease(boolean enable) {
    mInstance.controlEngineRelease(enable);
  }

  @Override
  public boolean enableEngineLooper() {
    return mInstance.enableEngineLooper();
  }

  /**
   * NOT USE MORE
   * @param enable
   */
  @Override
  @Deprecated
  public void enableOptPreRenderOnSourceUpdate(boolean enable) {
    mInstance.enableOptPreRenderOnSourceUpdate(enable);
  }

  @Override
  public void enableReleasePreRenderEngineInstanceByLRU(boolean enable) {
    mInstance.enableReleasePreRenderEngineInstanceByLRU(enable);
  }

  @Override
  public void setListener(EngineStrategyListener listener) {
    mInstance.setListener(listener);
  }

  @Override
  public void preload(int index) {
    mInstance.preload(index);
  }

  @Override
  public void preloadFirst(boolean enable) {
    mInstance.preloadFirst(enable);
  }

  @Override
  public boolean isPreloaded(String videoId) {
    return mInstance.isPreloaded(videoId);
  }

  @Override
  public void setVideoInfo(TTVideoEngine engine, VideoInfo videoInfo) {
    mInstance.setVideoInfo(engine, videoInfo);
  }

  @Nullable
  @Override
  public TTVideoEngine getPreRenderEngine(StrategySource videoModel) {
    return mInstance.getPreRenderEngine(videoModel);
  }

  @Nullable
  @Override
  public TTVideoEngine getPreRenderEngine(String vid) {
    return mInstance.getPreRenderEngine(vid);
  }

  @Nullable
  @Override
  public TTVideoEngine removePreRenderEngine(String vid) {
    return mInstance.removePreRenderEngine(vid);
  }

  @Override
  public void engineCreate(TTVideoEngine engine) {
    mInstance.engineCreate(engine);
  }

  @Override
  public void updateSettings() {
    mInstance.updateSettings();
  }

  @Override
  public void codecType(TTVideoEngine engine, String codecType) {
    mInstance.codecType(engine, codecType);
  }

  @Override
  public void onPrepared(TTVideoEngine engine) {
    mInstance.onPrepared(engine);
  }

  @Override
  public void engineRenderStart(TTVideoEngine engine) {
    mInstance.engineRenderStart(engine);
  }

  @Override
  public void enginePlay(TTVideoEngine engine) {
    mInstance.enginePlay(engine);
  }

  @Override
  public void bufferStart(TTVideoEngine engine, int bufferStart, int progress, int earlyDuration) {
    mInstance.bufferStart(engine, bufferStart, progress, earlyDuration);
  }

  @Override
  public TTVideoEngine getPlayEngine() {
    return mInstance.getPlayEngine();
  }

  @Override
  public int getPlayIndex() {
    return mInstance.getPlayIndex();
  }

  @Override
  public void mdlStart(AVMDLDataLoaderConfigure avmdlDataLoaderConfigure) {
    mInstance.mdlStart(avmdlDataLoaderConfigure);
  }

  @Override
  public void mdlCleanCache() {
    mInstance.mdlCleanCache();
  }

  /**
   * May return null, as declared here; callers should check before posting work to it.
   */
  @Nullable
  @Override
  public Handler handler() {
    return mInstance.handler();
  }

  @Override
  public int version() {
    return mInstance.version();
  }

  @Override
  public void updateSRStrategyConfig(SRStrategyConfig config) {
    mInstance.updateSRStrategyConfig(config);
  }

  @Override
  public void enablePreRenderSurfaceHolder(boolean enable) {
    mInstance.enablePreRenderSurfaceHolder(enable);
  }

  @Override
  public void setPreRenderSurfaceHolder(String id, PreRenderSurfaceHolder preRenderSurfaceHolder) {
    mInstance.setPreRenderSurfaceHolder(id, preRenderSurfaceHolder);
  }

  @Override
  public void setPreloadTaskFactory(PreloadTaskFactory taskPoolFactory) {
    mInstance.setPreloadTaskFactory(taskPoolFactory);
  }

  @Override
  public void startSpeedPredictor() {
    mInstance.startSpeedPredictor();
  }

  @Override
  public void setCustomPreloadConfig(StrategyPreloadConfig customPreloadConfig) {
    mInstance.setCustomPreloadConfig(customPreloadConfig);
  }
}
