package com.ss.ttvideoengine.strategy;

import android.os.Handler;

import androidx.annotation.Nullable;

import com.ss.mediakit.medialoader.AVMDLDataLoaderConfigure;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.model.VideoInfo;
import com.ss.ttvideoengine.strategy.preload.PreloadTaskFactory;
import com.ss.ttvideoengine.strategy.preload.StrategyPreloadConfig;
import com.ss.ttvideoengine.strategy.prerender.PreRenderSurfaceHolder;
import com.ss.ttvideoengine.strategy.source.StrategySource;
import com.ss.ttvideoengine.superresolution.SRStrategyConfig;

import java.util.List;

interface IStrategyManager {

  /** 普通视频 */
  int STRATEGY_SCENE_SMALL_VIDEO = 0;

  int STRATEGY_SCENE_SHORT_VIDEO = 1;


  int STRATEGY_TYPE_COMMON = 0;
  int STRATEGY_TYPE_PRELOAD = 1;
  int STRATEGY_TYPE_PRE_RENDER = 1 << 1;


  int VERSION_1 = 1;
  int VERSION_2 = 1 << 1;

  /**
   * StrategyManager init
   */
  void initGearGlobalConfig();

  /**
   * set parameters
   * trigger by app config
   *
   * need call {@link StrategyManager#enable(int, int)} enable
   *
   * @param sources
   */
  void setStrategySources(List<StrategySource> sources);

  /**
   * set parameters
   * trigger by app config
   *
   * add strategy sources
   *
   * @param sources
   */
  void addStrategySources(List<StrategySource> sources);

  /**
   * get parameters
   *
   * @return List<StrategySource> may return null
   */
  List<StrategySource> getSource();

  /**
   * start with scene & strategyType
   * @param scene
   * @param strategyType
   */
  void enable(int scene, int strategyType);

  /**
   * control engine release
   * @param enable
   */
  @Deprecated
  void controlEngineRelease(boolean enable);

  /**
   * enable control iPlayer render start with {@link EngineStrategyListener}
   *
   * preload -> prepare -> loopStart -> renderStart
   *
   * loopStart mean auto start play
   *
   * NOT mean iPlayer started
   *
   * renderStart mean first frame
   * @return
   */
  boolean enableEngineLooper();

  /***
   * enable reuse preRender engine optimize
   * @param enable
   */
  @Deprecated
  void enableOptPreRenderOnSourceUpdate(boolean enable);

  /**
   * release preRender engine by LRU strategy
   */
  void enableReleasePreRenderEngineInstanceByLRU(boolean enable);

  /**
   * set listener
   *
   * @param listener
   */
  void setListener(EngineStrategyListener listener);

  /**
   * preload
   * @param newIndex
   */
  void preload(int newIndex);

  /**
   * preload first
   * NOT USE in ABR|ABS
   * @param enable
   */
  void preloadFirst(boolean enable);

  /**
   * check preload exist
   * USE in ABR|ABS,ONLY check MOV preload
   * MOV:mp4
   * SRC:origin
   * One Vid only have one MOV preload task
   * One Vid have one or more SRC preload task
   * @param vid
   * @return
   */
  boolean isPreloaded(String vid);

  /**
   * @param videoInfo
   */
  void setVideoInfo(TTVideoEngine engine, VideoInfo videoInfo);

  /**
   * preLoader func
   *
   * will return TTVideoEngine while enablePreRenderSurfaceHolder return false
   *
   * while preRenderSurfaceHolder enable
   * will return null
   *
   * @param videoModel
   * @return maybe return instance | null
   */
  @Nullable
  TTVideoEngine getPreRenderEngine(StrategySource videoModel);

  /**
   * preLoader func
   *
   * get PreRenderEngine with videoId { include flexible check logic, redirect etc }
   *
   * @param videoId
   * @return maybe return instance | null
   */
  @Nullable
  TTVideoEngine getPreRenderEngine(String videoId);

  /**
   * preLoader func
   *
   * remove PreRenderEngine with videoId { include flexible check logic, redirect etc }
   *
   * @param videoId
   * @return maybe return removed instance | null
   *
   */
  @Nullable
  TTVideoEngine removePreRenderEngine(String videoId);

  /**
   *  ENGINE
   * engine create
   * @param engine
   */
  void engineCreate(TTVideoEngine engine);

  /**
   * update
   */
  void updateSettings();

  /**
   * codecType
   * @param engine
   * @param result
   */
  void codecType(TTVideoEngine engine, String result);

  /**
   * on prepared
   * @param engine
   */
  void onPrepared(TTVideoEngine engine);

  /**
   * render start
   * @param engine
   */
  void engineRenderStart(TTVideoEngine engine);

  /**
   * engine play
   * @param engine
   */
  void enginePlay(TTVideoEngine engine);

  /**
   * buffering
   * @param engine
   * @param tag
   * @param percent
   * @param code
   */
  void bufferStart(TTVideoEngine engine, int tag, int percent, int code);

  /**
   * player
   */

  /**
   * get play engine
   * @return TTVideoEngine
   */
  TTVideoEngine getPlayEngine();

  /**
   * get play index
   * @return play index
   */
  int getPlayIndex();

  /**
   * set Mdl config
   * @param configure
   */
  void mdlStart(AVMDLDataLoaderConfigure configure);

  /**
   * clean Mdl cache
   */
  void mdlCleanCache();

  /**
   * get handler
   * @return Handler
   */
  Handler handler();

  /***
   * get Engine Strategy version
   * @return rVersion
   */
  int version();

  /**
   * MDL SR config
   * @param srStrategyConfig
   */
  void updateSRStrategyConfig(SRStrategyConfig srStrategyConfig);

  /**
   * enable PreRender SurfaceHolder
   * @param enable
   */
  void enablePreRenderSurfaceHolder(boolean enable);

  /**
   * set PreRender SurfaceHolder
   * @param preRenderSurfaceHolder
   */
  void setPreRenderSurfaceHolder(String id, PreRenderSurfaceHolder preRenderSurfaceHolder);

  /**
   * set PreloadTaskFactory
   * @param preloadTaskFactory
   */
  void setPreloadTaskFactory(PreloadTaskFactory preloadTaskFactory);

  /**
   * start SpeedPredictor
   */
  void startSpeedPredictor();

  /**
   * set custom PreloadConfig
   * @param customPreloadConfig
   */
  void setCustomPreloadConfig(StrategyPreloadConfig customPreloadConfig);
}
