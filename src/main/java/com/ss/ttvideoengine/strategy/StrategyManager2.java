/*
 * Coordinates video preload and pre-render strategies for a playlist from a single dedicated
 * "EngineStrategy" handler thread. Most public calls post their work to that thread, so the
 * playlist, the current play engine, the two strategy objects and the pending runnables are
 * changed in one place; checkThread asserts this only when TTVideoEngineLog.d() reports true.
 * enable creates the preload strategy (type 1) or the pre-render strategy (type 2) once, and hands
 * it the factory, config and flags that earlier setters stored, so those settings still apply when
 * set before enable. Playlist changes, play, prepare, render start and cache callbacks from
 * BufferCheckUtil2 are passed on to whichever strategies exist. A few calls (the pre-render engine
 * lookups, isPreloaded, setVideoInfo, codecType, engineCreate, mdlStart) run directly on the
 * caller's thread.
 */
package com.ss.ttvideoengine.strategy;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ss.mediakit.medialoader.AVMDLDataLoaderConfigure;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.debug.DebugManager;
import com.ss.ttvideoengine.model.VideoInfo;
import com.ss.ttvideoengine.strategy.common.StrategyCommon;
import com.ss.ttvideoengine.strategy.common.StrategyStatic;
import com.ss.ttvideoengine.strategy.gear.StrategyGearABR;
import com.ss.ttvideoengine.strategy.pcdn.PCDNConfig;
import com.ss.ttvideoengine.strategy.preload.PreloadListener2;
import com.ss.ttvideoengine.strategy.preload.PreloadTaskFactory;
import com.ss.ttvideoengine.strategy.preload.PreloadVideoItem;
import com.ss.ttvideoengine.strategy.preload.StrategyPreload2;
import com.ss.ttvideoengine.strategy.preload.StrategyPreloadConfig;
import com.ss.ttvideoengine.strategy.prerender.PreRenderEngineFactory;
import com.ss.ttvideoengine.strategy.prerender.PreRenderSurfaceHolder;
import com.ss.ttvideoengine.strategy.prerender.StrategyPreRender2;
import com.ss.ttvideoengine.strategy.source.StrategySource;
import com.ss.ttvideoengine.strategy.utils.BufferCheckUtil2;
import com.ss.ttvideoengine.superresolution.SRStrategyConfig;
import com.ss.ttvideoengine.utils.TTVideoEngineLog;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * String.format is called here without a Locale, only to build log and exception messages.
 */
@SuppressLint("DefaultLocale")
public final class StrategyManager2 implements IStrategyManager {
    private static final String TAG = "Strategy Manager2";
    private final StrategyCommon mStrategyCommon = new StrategyCommon();
    /**
     * The playlist. setStrategySources replaces it and addStrategySources appends to it, both on
     * the handler thread; getSource hands out this same list.
     */
    private final List<StrategySource> mSources = new ArrayList<>();
    /**
     * Null until enable(1, ...) creates it, and reset to null by clearAll; callers copy it into a
     * local before the null check.
     */
    private StrategyPreload2 mStrategyPreload;
    StrategyPreRender2 mStrategyPreRender;
    private StrategyStatic mStrategyStatic;
    /**
     * Weak, so this manager does not keep the playing engine alive; getPlayEngine returns null
     * once it is collected.
     */
    private WeakReference<TTVideoEngine> mPlayEngine;
    /**
     * Position of the playing engine's video ID in mSources, or -1 when there is no play engine or
     * no source matches.
     */
    private int mPlayIndex = -1;
    /**
     * Kept so a preload strategy created later by enable still gets the factory and config set
     * before it existed.
     */
    private PreloadTaskFactory mPreloadTaskFactory;
    private StrategyPreloadConfig mCustomPreloadConfig;

    /**
     * These flags are stored for a pre-render strategy that may not exist yet; enable's type 2
     * branch applies all of them before start.
     */
    @Deprecated
    private boolean mEnableOptPreRenderOnSourceUpdate = false;
    private boolean mEnableReleasePreRenderEngineInstanceByLRU = false;
    @Deprecated
    private boolean mControlEngineRelease = true;
    private boolean mEnableStartPreRenderWithPreloadedCheck = true;
    private boolean mEnablePreRenderSurfaceHolder = false;

    /**
     * Supplies pre-render engines; while it is null, the factory in enable returns null instead of
     * an engine.
     */
    EngineStrategyListener mListener;

    @Override
    public int version() {
        return 2;
    }

    /**
     * Only active when TTVideoEngineLog.d() is true. Otherwise it returns at once, so the
     * threading rule is asserted but not enforced in normal runs. Calling handler() here also
     * starts the thread if it does not exist yet.
     */
    public static void checkThread() {
        if (!TTVideoEngineLog.d()) return;
        Looper looper = StrategyManager2.instance().handler().getLooper();
        if (Thread.currentThread() != looper.getThread()) {
            throw new IllegalThreadStateException(String.format("You must call this method in %s thread!", looper.getThread()));
        }
    }

    /**
     * Holder idiom: the single instance is built when Holder is first loaded, which the JVM does
     * once and thread-safely.
     */
    public static StrategyManager2 instance() {
        return Holder.instance;
    }

    private StrategyManager2() {
    }

    private static Handler sHandler;
    /**
     * Surface-holder tasks posted before the pre-render strategy exists; enable runs them right
     * after pre-render starts, and clearAll drops them.
     */
    private final List<Runnable> mPreRenderPendingRunnables = new ArrayList<>();

    @Override
    public synchronized Handler handler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("EngineStrategy");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }

    @Override
    public void controlEngineRelease(boolean control) {
        // Same pattern as the other flag setters: store the flag for future strategies, then
        // forward it to the live one if there is one.
        handler().post(() -> {
            mControlEngineRelease = control;
            StrategyPreRender2 strategyPreRender = mStrategyPreRender;
            if (strategyPreRender != null) {
                strategyPreRender.controlEngineRelease(control);
            }
        });
    }

    @Override
    public boolean enableEngineLooper() {
        return mStrategyCommon.enableEngineLooper();
    }

    @Override
    public void enableOptPreRenderOnSourceUpdate(boolean value) {
        handler().post(() -> {
            mEnableOptPreRenderOnSourceUpdate = value;
            StrategyPreRender2 strategyPreRender = mStrategyPreRender;
            if (strategyPreRender != null) {
                strategyPreRender.enableOptPreRenderOnSourceUpdate(value);
            }
        });
    }

    @Override
    public void enableReleasePreRenderEngineInstanceByLRU(boolean value) {
        handler().post(() -> {
            mEnableReleasePreRenderEngineInstanceByLRU = value;
            StrategyPreRender2 strategyPreRender = mStrategyPreRender;
            if (strategyPreRender != null) {
                strategyPreRender.enableReleasePreRenderEngineInstanceByLRU(value);
            }
        });
    }

    @Override
    public void setStrategySources(List<StrategySource> sources) {
        handler().post(() -> {
            // A null list is ignored and keeps the current playlist. An empty list does clear it.
            if (sources == null) {
                return;
            }

            int count1 = mSources.size();
            int index1 = getPlayIndex();
            mSources.clear();
            mSources.addAll(sources);
            // The index is recomputed because the new list may order sources differently. For
            // example, if the playing vid is now third it becomes 2, and if it is missing it
            // becomes -1.
            updateCurrentPlayIndex();
            int count2 = mSources.size();
            int index2 = getPlayIndex();
            TTVideoEngineLog.d(TAG, String.format("setStrategySources size %s -> %s index %s->%s", count1, count2, index1, index2));
            StrategyPreload2 preload = mStrategyPreload;
            if (preload != null) {
                // false tells the strategies that the whole list was replaced rather than appended
                // to.
                preload.playlistUpdated(false);
            }
            StrategyPreRender2 preRender = mStrategyPreRender;
            if (preRender != null) {
                preRender.playlistUpdated(false);
            }

            BufferCheckUtil2.instance().playlistUpdated(false);
        });
    }

    @Override
    public void addStrategySources(List<StrategySource> list) {
        handler().post(() -> {
            if (list == null || list.isEmpty()) return;
            int count1 = mSources.size();
            // true only if entries existed before the append. Appending to an empty list is
            // reported like a replacement (false), and the play index is not recomputed here.
            boolean added = !mSources.isEmpty();
            mSources.addAll(list);
            int count2 = mSources.size();
            TTVideoEngineLog.d(TAG, String.format("addStrategySources size %s -> %s", count1, count2));
            StrategyPreload2 preload = mStrategyPreload;
            if (preload != null) {
                preload.playlistUpdated(added);
            }
            StrategyPreRender2 preRender = mStrategyPreRender;
            if (preRender != null) {
                preRender.playlistUpdated(added);
            }
            BufferCheckUtil2.instance().playlistUpdated(added);
        });
    }

    /**
     * Linear search on the video ID; the first matching source wins when vids repeat.
     * TextUtils.equals treats two nulls as equal, so a null engine vid matches a source whose vid
     * is null.
     */
    private void updateCurrentPlayIndex() {
        TTVideoEngine player = getPlayEngine();
        if (player == null) {
            mPlayIndex = -1;
            return;
        }
        String vid = player.getVideoID();
        mPlayIndex = -1;
        for (StrategySource source : mSources) {
            if (TextUtils.equals(vid, source.vid())) {
                mPlayIndex = mSources.indexOf(source);
                break;
            }
        }
    }

    @Override
    public void updateSettings() {
        // Settings are refreshed on the caller's thread before the post, so the posted
        // updateConfig calls read the new values.
        StrategySettings.getInstance().update();
        handler().post(() -> {
            mStrategyCommon.updateConfig();
            StrategyPreload2 preload = mStrategyPreload;
            if (preload != null) {
                preload.updateConfig();
            }
            StrategyPreRender2 preRender = mStrategyPreRender;
            if (preRender != null) {
                preRender.updateConfig();
            }
            StrategyStatic stat = mStrategyStatic;
            if (stat != null) {
                stat.updateConfig();
            }
        });
    }

    /**
     * Stops and drops both strategies, StrategyStatic, pending runnables, the buffer check and the
     * playlist. The play engine, play index, listener, task factory, custom config and flags are
     * kept, and a later enable reuses them.
     */
    public void clearAll() {
        handler().post(() -> {
            TTVideoEngineLog.d(TAG, "clearAll");
            StrategyPreload2 preload = mStrategyPreload;
            if (preload != null) {
                preload.stop();
                mStrategyPreload = null;
            }
            StrategyPreRender2 preRender = mStrategyPreRender;
            if (preRender != null) {
                preRender.stop();
                mStrategyPreRender = null;
            }
            mPreRenderPendingRunnables.clear();

            mStrategyStatic = null;

            stopBufferCheck("StrategyStop");

            mSources.clear();
        });
    }

    @Override
    public void enable(int elem, int scene) {
        handler().post(() -> {
            TTVideoEngineLog.d(TAG, "enable type:" + elem + ", scene:" + scene);
            // Created by the first enable of either type, using that call's scene; later scenes do
            // not replace it.
            if (mStrategyStatic == null) {
                mStrategyStatic = new StrategyStatic(scene);
            }
            // type 1 is preload, type 2 is pre-render
            if (elem == 1) {
                // A repeated enable for a type that is already running does nothing until clearAll
                // resets it.
                if (mStrategyPreload == null) {
                    mStrategyPreload = new StrategyPreload2(scene, new PreloadListener2() {
                        @Override
                        public void onPreloadItemResult(PreloadVideoItem item, int result) {
                            checkThread();
                            // result 2 marks a successfully preloaded item
                            if (result == 2) {
                                StrategyPreRender2 preRender = mStrategyPreRender;
                                if (preRender != null) {
                                    preRender.onPreloadItemSuccess(item);
                                }
                            }
                        }

                        @Override
                        public void onPreloadDone() {

                        }
                    });
                    // The factory and any custom config must be set before start so the first
                    // preload tasks use them.
                    mStrategyPreload.setPreloadTaskFactory(mPreloadTaskFactory);
                    if (mCustomPreloadConfig != null) {
                        mStrategyPreload.setCustomConfig(mCustomPreloadConfig);
                    }
                    mStrategyPreload.start();
                    // Starts only if an engine has already been registered through enginePlay,
                    // because startBufferCheck requires the current play engine.
                    startBufferCheck(getPlayEngine(), "StrategyStart");
                }
            } else if (elem == 2) {
                if (mStrategyPreRender == null) {
                    mStrategyPreRender = new StrategyPreRender2(scene, new PreRenderEngineFactory() {

                        @Override
                        public TTVideoEngine createPreRenderEngine(StrategySource source) {
                            checkThread();
                            if (mListener == null) {
                                return null;
                            }
                            return mListener.createPreRenderEngine(source);
                        }

                        @Override
                        public void onPreRenderEngineCreated(TTVideoEngine preRenderEngine, StrategySource source) {
                            checkThread();
                            if (mListener != null) {
                                mListener.onPreRenderEngineCreated(preRenderEngine, source);
                            }
                        }
                    });
                    // The stored flags are applied before start so pre-render begins with them in
                    // effect.
                    mStrategyPreRender.controlEngineRelease(mControlEngineRelease);

                    mStrategyPreRender.enableStartPreRenderWithPreloadedCheck(mEnableStartPreRenderWithPreloadedCheck);

                    mStrategyPreRender.enableOptPreRenderOnSourceUpdate(mEnableOptPreRenderOnSourceUpdate);
                    mStrategyPreRender.enableReleasePreRenderEngineInstanceByLRU(mEnableReleasePreRenderEngineInstanceByLRU);
                    mStrategyPreRender.enablePreRenderSurfaceHolder(mEnablePreRenderSurfaceHolder);
                    mStrategyPreRender.start();
                    startBufferCheck(getPlayEngine(), "StrategyStart");

                    // Each queued task re-reads mStrategyPreRender, which is now non-null. So the
                    // tasks forward to it and do not queue themselves again, and the list is not
                    // changed while it is being iterated.
                    for (Runnable r : mPreRenderPendingRunnables) {
                        r.run();
                    }
                    mPreRenderPendingRunnables.clear();
                }
            }
        });
    }

    @Override
    public void enginePlay(TTVideoEngine player) {
        // Runs at once on the caller's thread; only the bookkeeping below is posted.
        DebugManager.enginePlay(player);
        handler().post(() -> {
            // With no strategy enabled, the engine is not even recorded. An enginePlay before
            // enable is forgotten and has to be repeated.
            if (StrategyManager2.this.mStrategyPreload == null && StrategyManager2.this.mStrategyPreRender == null) {
                TTVideoEngineLog.d(TAG, "enginePlay return1 " + player);
                return;
            }
            // The same engine playing again causes no index update and no notification.
            if (getPlayEngine() == player) {
                TTVideoEngineLog.d(TAG, "enginePlay return2 " + player);
                return;
            }
            // The play index must be updated before the strategies are notified, since they may
            // read it through getPlayIndex.
            mPlayEngine = new WeakReference<>(player);

            updateCurrentPlayIndex();

            StrategyPreload2 preload = StrategyManager2.this.mStrategyPreload;
            if (preload != null) {
                preload.enginePlay(player);
            }
            StrategyPreRender2 preRender = StrategyManager2.this.mStrategyPreRender;
            if (preRender != null) {
                preRender.enginePlay(player);
            }
        });
    }

    @Override
    public void setVideoInfo(TTVideoEngine player, VideoInfo videoInfo) {
        // Not posted: it runs on the caller's thread straight into StrategyCommon.
        mStrategyCommon.setVideoInfo(player, videoInfo);
    }

    @Override
    public void setCustomPreloadConfig(StrategyPreloadConfig config) {
        handler().post(() -> {
            mCustomPreloadConfig = config;
            StrategyPreload2 preload = mStrategyPreload;
            if (preload != null) {
                preload.setCustomConfig(config);
            }
        });
    }

    @Override
    public void bufferStart(TTVideoEngine player, int bufferType, int bufferLen, int avBufferTime) {
        handler().post(() -> {
            StrategyPreload2 preload = mStrategyPreload;
            if (preload != null) {
                preload.onBufferStart(player, bufferType, bufferLen, avBufferTime);
            }
        });
    }

    @Override
    public void codecType(TTVideoEngine player, String codecType) {
        mStrategyCommon.setCodecType(player, codecType);
    }

    @Override
    public void engineCreate(TTVideoEngine player) {
        // Runs synchronously on the caller's thread, so engine configuration happens before this
        // call returns.
        mStrategyCommon.engineCreate(player);

        PCDNConfig.configEngine(player);

        // Null when no enable has happened yet or after clearAll; in that case the engine is not
        // reported to statistics.
        StrategyStatic stat = mStrategyStatic;
        if (stat != null) {
            stat.engineCreate(player);
        }
    }

    @Override
    public void engineRenderStart(TTVideoEngine player) {
        handler().post(() -> {
            // startBufferCheck ignores any engine that is not the current play engine, so a
            // pre-render engine reaching render start does not restart the check.
            startBufferCheck(player, "PlayerRenderStart");

            StrategyPreload2 preload = mStrategyPreload;
            if (preload != null) {
                preload.engineRenderStart(player);
            }
            StrategyPreRender2 preRender = mStrategyPreRender;
            if (preRender != null) {
                preRender.engineRenderStart(player);
            }
        });
    }

    @Override
    public void mdlStart(AVMDLDataLoaderConfigure configure) {
        mStrategyCommon.mdlStart(configure);
        PCDNConfig.configMDL(configure);
    }

    @Override
    public void mdlCleanCache() {
        handler().post(() -> {
            StrategyPreload2 preload = mStrategyPreload;
            if (preload != null) {
                preload.mdlCleanCache();
            }
            StrategyPreRender2 preRender = mStrategyPreRender;
            if (preRender != null) {
                preRender.mdlCacheClean();
            }
        });
    }

    @Override
    public void onPrepared(TTVideoEngine player) {
        handler().post(() -> {
            // Buffer checking can begin at prepare, and again at render start or enable, depending
            // on which happens first.
            startBufferCheck(player, "PlayerPrepared");

            StrategyStatic stat = mStrategyStatic;
            if (stat != null) {
                stat.onPrepared(player);
            }
        });
    }

    @Nullable
    @Override
    public TTVideoEngine getPreRenderEngine(StrategySource source) {
        // Read from the caller's thread without posting, so it may not yet see a strategy that
        // enable or clearAll just changed. A null source returns null.
        StrategyPreRender2 preRender = this.mStrategyPreRender;
        if (preRender != null && source != null) {
            return preRender.getPreRenderEngine(source.vid());
        }
        return null;
    }

    @Nullable
    @Override
    public TTVideoEngine getPreRenderEngine(String vid) {
        StrategyPreRender2 preRender = this.mStrategyPreRender;
        // A null or empty vid returns null without asking pre-render.
        if (preRender != null && !TextUtils.isEmpty(vid)) {
            return preRender.getPreRenderEngine(vid);
        }
        return null;
    }

    @Override
    public TTVideoEngine getPlayEngine() {
        Reference<TTVideoEngine> engineReference = mPlayEngine;
        if (engineReference == null) {
            return null;
        }
        return engineReference.get();
    }

    @Override
    public int getPlayIndex() {
        return mPlayIndex;
    }

    @NonNull
    @Override
    public List<StrategySource> getSource() {
        // The live list, which the handler thread changes. Reading it from another thread can race
        // with those updates.
        return mSources;
    }

    @Override
    public void preload(int position) {
        handler().post(() -> {
            StrategyPreload2 preload = mStrategyPreload;
            if (preload != null) {
                preload.startPreload(position);
            }
        });
    }

    @Override
    public boolean isPreloaded(String vid) {
        StrategyPreload2 preload = mStrategyPreload;
        if (preload == null) {
            // 预加载没有开启时，认为都是加载过的
            return true;
        } else {
            return preload.isPreloaded(vid);
        }
    }

    @Nullable
    @Override
    public TTVideoEngine removePreRenderEngine(String vid) {
        StrategyPreRender2 preRender = this.mStrategyPreRender;
        if (preRender != null && !TextUtils.isEmpty(vid)) {
            return preRender.removePreRenderEngine(vid);
        }
        return null;
    }

    @Override
    public void preloadFirst(boolean value) {
        handler().post(() -> {
            // The preloadFirst value is stored as the pre-render "start with preloaded check"
            // flag, which is true by default.
            mEnableStartPreRenderWithPreloadedCheck = value;
            StrategyPreRender2 preRender = mStrategyPreRender;
            if (preRender != null) {
                preRender.enableStartPreRenderWithPreloadedCheck(value);
            }
        });
    }

    @Override
    public void setPreloadTaskFactory(PreloadTaskFactory factory) {
        handler().post(() -> {
            mPreloadTaskFactory = factory;
            StrategyPreload2 preload = mStrategyPreload;
            if (preload != null) {
                preload.setPreloadTaskFactory(factory);
            }
        });
    }

    @Override
    public void initGearGlobalConfig() {
        StrategyGearABR.initGlobalConfig();
    }

    @Override
    public void updateSRStrategyConfig(SRStrategyConfig config) {
        // A null config is dropped here, before StrategyGearABR sees it.
        if (config == null) return;
        StrategyGearABR.updateSRStrategyConfig(config);
    }

    @Override
    public void enablePreRenderSurfaceHolder(boolean value) {
        handler().post(() -> {
            mEnablePreRenderSurfaceHolder = value;
            StrategyPreRender2 preRender = mStrategyPreRender;
            if (preRender != null) {
                preRender.enablePreRenderSurfaceHolder(value);
            }
        });
    }

    @Override
    public void startSpeedPredictor() {
        StrategyGearABR.startSpeedPredictor();
    }

    @Override
    public void setPreRenderSurfaceHolder(String vid, PreRenderSurfaceHolder holder) {
        // This is an anonymous class rather than a lambda because the task must queue itself
        // (this) when pre-render is not yet enabled. It is then replayed unchanged by enable.
        handler().post(new Runnable() {
            @Override
            public void run() {
                StrategyPreRender2 preRender = mStrategyPreRender;
                if (preRender != null) {
                    preRender.setPreRenderSurfaceHolder(vid, holder);
                } else {
                    mPreRenderPendingRunnables.add(this);
                }
            }
        });
    }

    private void startBufferCheck(TTVideoEngine player, String reason) {
        // A check is started only while at least one strategy exists and only for the engine that
        // enginePlay registered; every other engine is silently ignored.
        if ((mStrategyPreload != null || mStrategyPreRender != null) && player != null && player == getPlayEngine()) {
            // Each callback asserts the handler thread and then forwards to both strategies,
            // reading the fields directly. A strategy that clearAll has already removed is
            // skipped.
            BufferCheckUtil2.instance().start(player, reason, new BufferCheckUtil2.BufferCheckListener() {
                @Override
                public void onPlayerCacheSizeUpdate(TTVideoEngine player, long bufferSize) {
                    checkThread();
                    if (mStrategyPreload != null) {
                        mStrategyPreload.onPlayerCacheSizeUpdate(player, bufferSize);
                    }
                    if (mStrategyPreRender != null) {
                        mStrategyPreRender.onPlayerCacheSizeUpdate(player, bufferSize);
                    }
                }

                @Override
                public void onDiskCacheEnd(TTVideoEngine player) {
                    checkThread();
                    if (mStrategyPreload != null) {
                        mStrategyPreload.onDiskCacheEnd(player);
                    }
                    if (mStrategyPreRender != null) {
                        mStrategyPreRender.onDiskCacheEnd(player);
                    }
                }

                @Override
                public void onPlayerCacheEnd(TTVideoEngine player) {
                    checkThread();
                    if (mStrategyPreload != null) {
                        mStrategyPreload.onPlayerCacheEnd(player);
                    }
                    if (mStrategyPreRender != null) {
                        mStrategyPreRender.onPlayerCacheEnd(player);
                    }
                }
            });
        }
    }

    private void stopBufferCheck(String reason) {
        // Called only from clearAll; whatever check is running stops, whichever engine it was for.
        BufferCheckUtil2.instance().stop(reason);
    }

    @Override
    public void setListener(EngineStrategyListener engineStrategyListener) {
        // Posted, so the pre-render factory callbacks, which run on the handler thread, see the
        // new listener in order with other queued work.
        handler().post(() -> mListener = engineStrategyListener);
    }

    /**
     * Holds the singleton so that it is created lazily on the first instance() call.
     */
    private static class Holder {
        private final static StrategyManager2 instance = new StrategyManager2();
    }
}
