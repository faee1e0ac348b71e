/*
 * Pre-renders the next playlist entry while the current one plays: once the play engine shows
 * enough buffered media, a second TTVideoEngine is created and prepared for the item after the
 * play index so it can be handed over already prepared. Readiness callbacks from the buffer-check
 * listener and engineRenderStart set mCacheReadyEngine and call tryPreRender. tryPreRender checks
 * the enable flag, the current play engine, the preload state and an optional surface holder, and
 * parks an item in a waiting list when something is missing. onPreloadItemSuccess,
 * setPreRenderSurfaceHolder and a surface listener retry when that piece arrives. Engines live in
 * a map keyed by video id and are released by stopPreRender, by the LRU option or when fetched
 * unprepared.
 */
package com.ss.ttvideoengine.strategy.prerender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.VideoEngineCallback;
import com.ss.ttvideoengine.strategy.StrategyManager;
import com.ss.ttvideoengine.strategy.StrategyManager2;
import com.ss.ttvideoengine.strategy.StrategySettings;
import com.ss.ttvideoengine.strategy.preload.PreloadVideoItem;
import com.ss.ttvideoengine.strategy.source.StrategySource;
import com.ss.ttvideoengine.strategy.utils.BufferCheckUtil2;
import com.ss.ttvideoengine.utils.TTVideoEngineLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Implements BufferCheckUtil2.BufferCheckListener so the play engine's disk-cache, player-cache
 * and cache-size callbacks arrive here; the lint suppression covers the many String.format log
 * calls made without an explicit locale.
 */
@SuppressLint("DefaultLocale")
public class StrategyPreRender2 implements BufferCheckUtil2.BufferCheckListener {

    private static final String TAG = "Strategy PreRender2";

    private static final String START_BUFFER_LIMIT = "start_buffer_limit";
    private static final String STOP_BUFFER_LIMIT = "stop_buffer_limit";
    private static final String COUNT = "count";

    /**
     * Static, so every instance in every scene shares one map; weak references let a holder be
     * collected, and a cleared reference is treated exactly like a missing holder in tryPreRender.
     */
    private static final ConcurrentHashMap<String, WeakReference<PreRenderSurfaceHolder>> sSurfaceHolders = new ConcurrentHashMap<>();

    /**
     * Selects which prerender config updateConfig reads from StrategySettings.
     */
    private final int mScene;
    /**
     * First choice for creating engines, and also told about engines built by the fallback path.
     */
    private final PreRenderEngineFactory mFactory;

    /**
     * 触发预渲染的缓存大小，单位秒
     */
    private int mStartBufferLimitInS = 14;

    /**
     * Set only by start and cleared only by stop; tryPreRender returns at once while it is false.
     */
    private boolean mEnable;
    /**
     * When true, each new prerender first releases every engine but the play engine, and
     * enginePlay, playlistUpdated and getPreRenderEngine skip their own releasing.
     */
    private boolean mEnableReleasePreRenderEngineInstanceByLRU;

    //记录预渲染的实例
    private final ConcurrentHashMap<String, TTVideoEngine> mPreRenderEngines = new ConcurrentHashMap<>();
    //记录预加载未就绪的播放列表索引
    private final List<String> mWaitPreloads = new ArrayList<>();
    //记录预渲染 SurfaceHolder 未就绪的播放列表索引
    private final List<String> mWaitSurfaceHolders = new ArrayList<>();

    /**
     * The play engine that passed one of the four readiness triggers; null until then and after
     * stopPreRender. Each trigger returns early when the same engine is already recorded, so one
     * engine starts the flow once, not once per callback.
     */
    @Nullable
    private TTVideoEngine mCacheReadyEngine;

    /**
     * Still read by getPreRenderEngine: while true, an engine handed out stays in
     * mPreRenderEngines.
     */
    @Deprecated
    private boolean mControlEngineRelease = true;
    /**
     * When true, an item waits in mWaitPreloads until StrategyManager2 reports its vid as
     * preloaded.
     */
    private boolean mEnableStartPreRenderWithPreloadedCheck = true;
    /**
     * Read by playlistUpdated: when true, an update that only extends the list keeps the current
     * prerender state.
     */
    @Deprecated
    private boolean mEnableOptPreRenderOnSourceUpdate = false;
    /**
     * When true, a prerender starts only after a holder with a non-null surface is registered for
     * the vid.
     */
    private boolean mEnablePreRenderSurfaceHolder = false;

    public StrategyPreRender2(int scene, PreRenderEngineFactory factory) {
        mScene = scene;
        mFactory = factory;

        // Loads the buffer threshold at once; updateConfig calls StrategyManager2.checkThread, so
        // construction goes through the same thread check as the public methods.
        updateConfig();
    }

    /**
     * Always returns an engine: the factory is asked first and, if it returns null, an engine is
     * built here from the context and given the item's source.
     */
    @NonNull
    private TTVideoEngine createEngine(Context context, PreloadVideoItem item, String triggerReason) {
        //优先通过业务方提供的工厂方法创建实例
        TTVideoEngine engine = mFactory.createPreRenderEngine(item.source);
        if (engine != null) {
            TTVideoEngineLog.d(TAG, String.format("createEngine outside %s %s", item, engine));
        } else { //降级
            engine = new TTVideoEngine(context, 0);
            TTVideoEngineLog.w(TAG, String.format("createEngine inner(deprecated) %s %s", item, engine));
            engine.setStrategySource(item.source);

            // Only engines built here are reported back to the factory; factory-made engines skip
            // this call.
            mFactory.onPreRenderEngineCreated(engine, item.source);
        }
        // Both creation paths get the same option settings before the engine is returned.
        engine.setIntOption(100, 0);
        engine.setAutoRangeRead(2, 512000);
        // Records why this prerender began; releaseEngines adds the matching stop reason.
        engine.getLogger().addFeature("prerender_start_reason", triggerReason); //添加日志字段
        return engine;
    }

    /**
     * 创建 PreloadVideoItem 列表
     *
     * @return 可能返回 null
     */
    @Nullable
    private List<PreloadVideoItem> createItems(int index) {
        List<StrategySource> list = StrategyManager.instance().getSource();
        // Returns null when there is no next entry: with 5 sources, index 4 gives null and index 3
        // yields target 4; an empty list makes size minus one equal to -1, so every index returns
        // null.
        if (index < 0 || index >= list.size() - 1) return null; //边界判断

        //只返回下一个
        List<PreloadVideoItem> result = new ArrayList<>();
        // Only the single entry after the play index is prerendered.
        int target = index + 1;
        StrategySource source = list.get(target);
        // A null source gives an empty list, which tryPreRender treats like the end of the
        // playlist.
        if (source != null) {
            result.add(new PreloadVideoItem(target, source)); //添加
        }
        return result;
    }

    /**
     * Releases every engine except playEngine; with a null playEngine none match, so all are
     * released.
     */
    private void releaseEngines(TTVideoEngine playEngine, String triggerReason) {
        if (mPreRenderEngines.isEmpty()) return;

        TTVideoEngine reserveEngine = null;
        for (TTVideoEngine engine : mPreRenderEngines.values()) {
            if (engine == null) continue;
            if (engine == playEngine) {
                reserveEngine = engine; //保留当前播放实例
            } else {
                TTVideoEngineLog.d(TAG, String.format("release %s %s %s", engine.getVideoID(), engine, triggerReason));
                engine.getLogger().addFeature("prerender_stop_reason", triggerReason);
                engine.release();
            }
        }
        //均已释放
        mPreRenderEngines.clear();

        // After clear, the map holds only the play engine, re-keyed by its current video id.
        if (reserveEngine != null) {
            //清除完成后，复位
            mPreRenderEngines.put(reserveEngine.getVideoID(), reserveEngine);
        }
    }

    /**
     * Builds the engine, attaches a logging callback, binds the holder's surface if any, prepares,
     * then records the engine under its vid; start is the reference for the elapsed times logged
     * below.
     */
    private void startPreRender(Context appContext, PreloadVideoItem item, @Nullable PreRenderSurfaceHolder holder, String triggerReason) {

        final long start = System.currentTimeMillis();

        final TTVideoEngine engine = createEngine(appContext, item, triggerReason);

        TTVideoEngineLog.d(TAG, String.format("startPreRender %s %s. trigger reason:%s", item, engine, triggerReason));

        //添加内部播放状态回调
        engine.addVideoEngineCallback(new VideoEngineCallback() {
            @Override
            public void onPrepared(TTVideoEngine engine) {
                long time = System.currentTimeMillis() - start;
                TTVideoEngineLog.d(TAG, String.format("onPlayerPrepared %s %s. time:%s", item, engine, time));
            }

            @Override
            public void onPlaybackStateChanged(TTVideoEngine callbackEngine, int playbackState) {
                // Checks the captured engine rather than the callback argument, and detaches once
                // that engine is released.
                if (engine.isReleased()) {
                    engine.removeVideoEngineCallback(this);
                    TTVideoEngineLog.d(TAG, String.format("onPlayerReleased %s %s.", item, engine));
                }
            }

            @Override
            public void onReadyForDisplay(TTVideoEngine callbackEngine) {
                long time = System.currentTimeMillis() - start;
                TTVideoEngineLog.d(TAG, String.format("onReadyForDisplay %s %s. time:%s", item, engine, time));
            }

            // Detaches after the first frame so later render starts are not logged; onError
            // detaches the same way.
            @Override
            public void onRenderStart(TTVideoEngine callbackEngine) {
                //只统计首帧
                engine.removeVideoEngineCallback(this);
                TTVideoEngineLog.d(TAG, String.format("onPlayerRenderStart %s %s.", item, engine));
            }

            @Override
            public void onError(com.ss.ttvideoengine.utils.Error error) {
                engine.removeVideoEngineCallback(this);
                TTVideoEngineLog.d(TAG, String.format("onPlayerError %s %s. %s", item, engine, error.toString()));
            }
        });

        // With a holder, the surface is set and the holder bound before prepare; without one,
        // prepare runs with no surface set here.
        if (holder != null) {
            engine.setSurface(holder.getSurface()); //给到上屏管理
            holder.bindVideoEngine(item.source, engine);
        }

        engine.prepare();

        // Stored after prepare; tryPreRender, getPreRenderEngine and removePreRenderEngine look it
        // up by this vid.
        mPreRenderEngines.put(item.source.vid(), engine);
    }

    private void stopPreRender(TTVideoEngine playEngine, String triggerReason) {
        // Returns early when there is nothing to reset, which also skips the log line.
        if (mCacheReadyEngine == null
                && mWaitPreloads.isEmpty()
                && mWaitSurfaceHolders.isEmpty()
                && mPreRenderEngines.isEmpty()) {
            return;
        }

        TTVideoEngineLog.d(TAG, "stopPreRender trigger reason:" + triggerReason);

        // Clearing the readiness gate means a fresh readiness callback is needed before the next
        // prerender.
        mCacheReadyEngine = null;
        mWaitPreloads.clear();
        mWaitSurfaceHolders.clear();
        releaseEngines(playEngine, triggerReason);
    }

    //为播放列表中的下一个视频拉起预渲染实例
    final void tryPreRender(TTVideoEngine playEngine, String triggerReason) {
        if (!mEnable) return;

        // Stale calls, such as a surface retry posted for an earlier play engine, stop here.
        if (playEngine == null || playEngine != StrategyManager.instance().getPlayEngine()) {
            TTVideoEngineLog.d(TAG, "tryPreRender returned. engine changed!");
            return; //页面已切换
        }

        final Context appContext;
        {
            Context context = playEngine.getContext();
            // The application context, not the engine's own, is passed on to engine creation.
            appContext = context == null ? null : context.getApplicationContext();
        }

        if (appContext == null) {
            TTVideoEngineLog.d(TAG, "tryPreRender returned. context is null");
            return; //context 异常
        }

        //播放实例需要触发以下回调之一方可进行预渲染
        // 1. playerCacheEnd 回调
        // 2. diskCacheEnd 回调
        // 3. playerCacheSizeUpdate 回调，缓存大小大于阈值
        // 4. engineRenderStart 回调
        if (mCacheReadyEngine == null) {
            TTVideoEngineLog.d(TAG, "tryPreRender returned. player cache is not ready!");
            // Retry paths (preload success, holder or surface ready, playlist update, start) also
            // stop here until a readiness trigger has fired.
            return; //当前播放实例仍不处于预渲染可用状态
        }

        int playIndex = StrategyManager.instance().getPlayIndex();
        // createItems gets the current play index, so play index 2 yields the item at 3.
        List<PreloadVideoItem> items = createItems(playIndex); //索引不越界
        if (items == null || items.isEmpty()) {
            TTVideoEngineLog.d(TAG, "tryPreRender returned. playlist end");
            return; //已经播放到列表结束
        }

        //遍历拉起预渲染实例
        for (PreloadVideoItem item : items) {
            TTVideoEngineLog.d(TAG, String.format("tryPreRender %s current play index %s %s", item, playIndex, triggerReason));

            String vid = item.source.vid();

            TTVideoEngine engine = mPreRenderEngines.get(vid);//是否已经预渲染
            // A live engine for this vid is kept as is; a released one is replaced by a new
            // prerender.
            if (engine != null && !engine.isReleased()) {
                TTVideoEngineLog.d(TAG, String.format("tryPreRender %s returned. already exist %s", item, engine));
                continue; //不与已经存在的 PreRender 实例冲突
            }

            // This runs before the preload check, so other engines are released even if this item
            // then has to wait.
            if (mEnableReleasePreRenderEngineInstanceByLRU) {
                releaseEngines(playEngine, triggerReason); //只保留播放实例，其他实例全部释放
            }

            if (mEnableStartPreRenderWithPreloadedCheck) {
                boolean preloadSuccess = StrategyManager2.instance().isPreloaded(vid);
                if (!preloadSuccess) {
                    TTVideoEngineLog.d(TAG, "tryPreRender " + item + " returned. preload not ready");
                    // onPreloadItemSuccess consults this list to decide whether to retry.
                    mWaitPreloads.add(vid); //等待预加载就绪
                    continue;
                }
            }
            // Reached when the preload check passes or is disabled.
            mWaitPreloads.remove(vid); //就绪则清空

            //是否需要 PreRenderSurfaceHolder 来辅助 SurfaceView/TextureView 管理 Surface
            if (mEnablePreRenderSurfaceHolder) {
                //业务方提供 PreRenderSurfaceHolder
                WeakReference<PreRenderSurfaceHolder> ref = sSurfaceHolders.get(vid);
                PreRenderSurfaceHolder holder = ref == null ? null : ref.get();

                if (holder == null) {
                    TTVideoEngineLog.d(TAG, "tryPreRender " + item + " returned. prerender surface holder is null!");
                    // setPreRenderSurfaceHolder consults this list to decide whether to retry.
                    mWaitSurfaceHolders.add(vid);
                    continue; //等待用户提供预渲染画布持有器必要实例
                } else {
                    mWaitSurfaceHolders.remove(vid); //移除等待
                }

                Surface surface = holder.getSurface();
                // A null surface does not add the vid to mWaitSurfaceHolders; instead the listener
                // posts a retry with the same playEngine, which the identity check above drops if
                // playback has moved on.
                if (surface == null) {
                    TTVideoEngineLog.d(TAG, "tryPreRender " + item + " returned. prerender surface is null!");
                    holder.setSurfaceListener(new PreRenderSurfaceHolder.SurfaceListener() {
                        @Override
                        public void onSurfaceAvailable(Surface surface, int width, int height) {
                            //画布就绪后在策略线程重新尝试预渲染
                            StrategyManager2.instance().handler().post(() -> StrategyPreRender2.this.tryPreRender(playEngine, "SurfaceReady"));
                        }
                    });
                    continue; //等待
                } else {
                    startPreRender(appContext, item, holder, triggerReason);
                }
            } else {
                startPreRender(appContext, item, null, triggerReason);
            }
        }
    }

    /**
     * 是否由策略模块控制预渲染引擎的释放
     *
     * @param control true-由策略模块控制引擎的释放
     */
    public void controlEngineRelease(boolean control) {
        StrategyManager2.checkThread();
        mControlEngineRelease = control;
    }

    /**
     * 是否启用播放列表更新触发预渲染流程优化
     *
     * @param enable true-启用
     */
    public void enableOptPreRenderOnSourceUpdate(boolean enable) {
        StrategyManager2.checkThread();
        mEnableOptPreRenderOnSourceUpdate = enable;
    }

    /**
     * While false, setPreRenderSurfaceHolder stores nothing.
     */
    public void enablePreRenderSurfaceHolder(boolean enable) {
        StrategyManager2.checkThread();
        mEnablePreRenderSurfaceHolder = enable;
    }

    /**
     * 是否按 LRU 方式释放预渲染引擎实例
     *
     * @param enable true-启用
     */
    public void enableReleasePreRenderEngineInstanceByLRU(boolean enable) {
        StrategyManager2.checkThread();
        mEnableReleasePreRenderEngineInstanceByLRU = enable;
    }

    /**
     * 是否启用预渲染流程前预加载状态检查
     *
     * @param enable true-启用检查
     */
    public void enableStartPreRenderWithPreloadedCheck(boolean enable) {
        StrategyManager2.checkThread();
        mEnableStartPreRenderWithPreloadedCheck = enable;
    }

    /**
     * 实例播放
     *
     * @param engine 播放实例
     */
    public void enginePlay(TTVideoEngine engine) {
        StrategyManager2.checkThread();

        // With LRU release off, playback start ends prerendering; the play engine is kept in the
        // map if it came from a prerender, and the waiting lists and readiness gate are reset.
        if (!mEnableReleasePreRenderEngineInstanceByLRU) {
            TTVideoEngineLog.d(TAG, String.format("enginePlay %d %s %s", StrategyManager.instance().getPlayIndex(), engine.getVideoID(), engine));
            stopPreRender(StrategyManager.instance().getPlayEngine(), "PlayerPlay");
        }
    }

    /**
     * 实例渲染首帧
     *
     * @param engine 播放实例
     */
    public void engineRenderStart(TTVideoEngine engine) {
        StrategyManager2.checkThread();

        // Render start of a non-current engine is ignored.
        if (engine != StrategyManager.instance().getPlayEngine()) return; // precheck

        // Render start is the fourth readiness trigger, next to the three buffer callbacks below.
        if (mCacheReadyEngine == engine) return; //已就绪

        //确定是当前播放实例在管理
        mCacheReadyEngine = engine; //TTVideoEngine 播放器实例
        tryPreRender(engine, "PlayerRenderStart");
    }

    /**
     * Returns only a live, prepared engine; an unprepared one is released and dropped unless LRU
     * release is on, in which case it stays for tryPreRender to skip or releaseEngines to free.
     */
    @Nullable
    public TTVideoEngine getPreRenderEngine(String vid) {
        TTVideoEngine engine = mPreRenderEngines.get(vid);
        if (engine != null && !engine.isReleased()) {
            if (engine.isPrepared()) {
                TTVideoEngineLog.d(TAG, String.format("getPreRenderEngine %s %s", vid, engine));

                // When control is kept, the engine stays in the map, and a later stopPreRender
                // with it as the play engine keeps it while releasing the rest.
                if (!mControlEngineRelease) { //非策略模块控管预渲染资源
                    mPreRenderEngines.remove(vid); //返回就直接从池子中移除
                }
                return engine;
            } else {
                TTVideoEngineLog.d(TAG, String.format("getPreRenderEngine %s not prepared yet!", vid));
                if (!mEnableReleasePreRenderEngineInstanceByLRU) { //由策略模块控制
                    engine.releaseAsync();
                    mPreRenderEngines.remove(vid); //直接进行释放
                }
            }
        } else {
            TTVideoEngineLog.d(TAG, String.format("getPreRenderEngine %s null", vid));
        }
        return null;
    }

    @Override
    public void onDiskCacheEnd(TTVideoEngine engine) {
        StrategyManager2.checkThread();

        // Disk cache end of a non-current engine is ignored.
        if (engine != StrategyManager.instance().getPlayEngine()) return;

        // Same readiness gate as engineRenderStart; onPlayerCacheEnd below follows the same steps.
        if (mCacheReadyEngine == engine) return;

        TTVideoEngineLog.d(TAG, String.format("onDiskCacheEnd %s %s %s", StrategyManager.instance().getPlayIndex(), engine.getVideoID(), engine));

        mCacheReadyEngine = engine;
        tryPreRender(engine, "DiskCacheEnd");
    }

    @Override
    public void onPlayerCacheEnd(TTVideoEngine engine) {
        StrategyManager2.checkThread();

        if (engine != StrategyManager.instance().getPlayEngine()) return;

        if (mCacheReadyEngine == engine) return;

        TTVideoEngineLog.d(TAG, String.format("onPlayerCacheEnd %s %s %s", StrategyManager.instance().getPlayIndex(), engine.getVideoID(), engine));

        mCacheReadyEngine = engine;
        tryPreRender(engine, "PlayerCacheEnd");
    }

    @Override
    public void onPlayerCacheSizeUpdate(TTVideoEngine engine, long durationMs) {
        StrategyManager2.checkThread();

        if (engine == null || engine != StrategyManager.instance().getPlayEngine()) return; //不一致，已经切换了播放实例

        if (mCacheReadyEngine == engine) return; //当前实例已就绪

        // With the default limit of 14 s the threshold is 14000 ms: 14000 does not trigger, 14001
        // does.
        if (durationMs > mStartBufferLimitInS * 1000L) { //大于阈值，认为媒体资源安全了，可以进行预渲染处理
            TTVideoEngineLog.d(TAG, String.format("onPlayerCacheSizeUpdate %s %s %s %d", StrategyManager.instance().getPlayIndex(), engine.getVideoID(), engine, durationMs));
            mCacheReadyEngine = engine;
            tryPreRender(engine, "PlayerCacheSafe");
        }
    }

    public void onPreloadItemSuccess(PreloadVideoItem item) {
        StrategyManager2.checkThread();
        // Retries only for a vid that was parked waiting; tryPreRender checks the preload state
        // again.
        if (mEnableStartPreRenderWithPreloadedCheck && mWaitPreloads.contains(item.source.vid())) {
            TTVideoEngineLog.d(TAG, "onPreloadSuccess " + item);
            tryPreRender(StrategyManager.instance().getPlayEngine(), "PreloadSuccess");
        }
    }

    public void playlistUpdated(boolean extend) {
        StrategyManager2.checkThread();

        // With LRU release on, nothing is stopped here; with the optimisation on, only a
        // non-extending update stops prerendering.
        if (!mEnableReleasePreRenderEngineInstanceByLRU) { //策略模块控制预渲染引擎销毁
            if (mEnableOptPreRenderOnSourceUpdate) {
                if (!extend) {
                    stopPreRender(StrategyManager.instance().getPlayEngine(), "PlaylistUpdated");
                }
            } else {
                stopPreRender(StrategyManager.instance().getPlayEngine(), "PlaylistUpdated");
            }
        }

        // Always retried, so a new next item can start at once if the readiness gate is still set.
        tryPreRender(StrategyManager.instance().getPlayEngine(), "PlaylistUpdated");
    }

    @Nullable
    public TTVideoEngine removePreRenderEngine(String vid) {
        TTVideoEngine engine = mPreRenderEngines.remove(vid);
        if (engine != null && !engine.isReleased()) {
            if (engine.isPrepared()) {
                TTVideoEngineLog.d(TAG, String.format("removePreRenderEngine %s %s ready", vid, engine));

                return engine;
            } else {
                TTVideoEngineLog.d(TAG, String.format("removePreRenderEngine %s %s preparing", vid, engine));
                engine.releaseAsync();
            }
        } else {
            TTVideoEngineLog.d(TAG, String.format("removePreRenderEngine %s null", vid));
        }
        return null;
    }

    public void setPreRenderSurfaceHolder(String vid, PreRenderSurfaceHolder holder) {
        StrategyManager2.checkThread();
        // While the holder option is off, the holder is not stored at all.
        if (mEnablePreRenderSurfaceHolder) {
            sSurfaceHolders.put(vid, new WeakReference<>(holder));
            // A retry happens only if tryPreRender earlier parked this vid for lack of a holder.
            if (mWaitSurfaceHolders.contains(vid)) { //有可能在等待PreRenderSurfaceHolder就绪
                TTVideoEngineLog.d(TAG, "setPreRenderSurfaceHolder " + vid);
                tryPreRender(StrategyManager.instance().getPlayEngine(), "PreRenderSurfaceHolderReady");
            }
        }
    }

    public void start() {
        StrategyManager2.checkThread();
        // Repeat calls do nothing while already enabled.
        if (mEnable) {
            return;
        }
        mEnable = true;

        TTVideoEngineLog.d(TAG, "start");

        // This attempt still returns early unless a readiness trigger has already set
        // mCacheReadyEngine.
        tryPreRender(StrategyManager.instance().getPlayEngine(), "StrategyStart");
    }

    public void stop() {
        StrategyManager2.checkThread();
        if (!mEnable) {
            return;
        }
        TTVideoEngineLog.d(TAG, "stop");
        mEnable = false;

        //策略模块释放所有资源
        stopPreRender(null, "StrategyStop");
    }

    public void updateConfig() {
        StrategyManager2.checkThread();

        JSONObject config = StrategySettings.getInstance().getPreRender(mScene);
        TTVideoEngineLog.d(TAG, "updateConfig " + config);
        // A null config keeps the current threshold; a config without the key falls back to 14 s.
        if (config == null) return;

        mStartBufferLimitInS = config.optInt(START_BUFFER_LIMIT, 14);
    }

    public void mdlCacheClean() {
    }
}
