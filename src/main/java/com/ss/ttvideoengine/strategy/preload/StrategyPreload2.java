/*
 * Decides when to prefetch the videos that follow the current one in the shared playlist, and when
 * to halt that prefetch. Playback and cache events arrive through the public methods and the
 * BufferCheckListener callbacks. These check mEnable and whether the engine is the one now
 * playing, then either stop the running PreloadSync2 batch or build a new one from createItems. At
 * most one batch is tracked at a time, in mPreloadSync. Its listener records finished vids in
 * mPreloadedList and failure counts in mPreloadErrorRetryCount, so later batches skip those items.
 * Limits come from the scene's StrategySettings entry plus any config passed to setCustomConfig.
 */
package com.ss.ttvideoengine.strategy.preload;

import android.annotation.SuppressLint;

import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.strategy.StrategyManager;
import com.ss.ttvideoengine.strategy.StrategyManager2;
import com.ss.ttvideoengine.strategy.StrategySettings;
import com.ss.ttvideoengine.strategy.source.StrategySource;
import com.ss.ttvideoengine.strategy.utils.BufferCheckUtil2;
import com.ss.ttvideoengine.utils.TTVideoEngineLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class StrategyPreload2 implements BufferCheckUtil2.BufferCheckListener {

    private static final String TAG = "Strategy Preload2";

    private final int mScene;
    private final PreloadConfigManager mConfigManager;
    private final PreloadListener2 mListener;

    private PreloadSync2 mPreloadSync;
    private PreloadTaskFactory mPreloadTaskFactory;

    /**
     * Vids whose preload finished; createItems skips them and enginePlay returns early for them.
     * Only mdlCleanCache clears this set.
     */
    private final Set<String> mPreloadedList = new HashSet<>();
    /**
     * Failure count per vid; once it reaches the configured maximum, createItems stops choosing
     * that vid until mdlCleanCache clears the map.
     */
    private final Map<String, Integer> mPreloadErrorRetryCount = new HashMap<>();
    /**
     * Set by start and cleared by stop; while false, tryPreload and the buffer and cache callbacks
     * return early, but the stopping paths in enginePlay, mdlCleanCache and playlistUpdated still
     * run.
     */
    private boolean mEnable;

    public StrategyPreload2(int scene, PreloadListener2 listener) {
        mScene = scene;
        mListener = listener;
        mConfigManager = new PreloadConfigManager();
        // Loads the scene's settings at once so count, size and buffer limits exist before any
        // trigger reads them.
        updateConfig();
    }

    /**
     * 从指定位置起创建需要预加载的项目
     *
     * @param startIndex 预加载的起始位置
     * @return 需要预加载的项目列表
     */
    private List<PreloadVideoItem> createItems(int startIndex) {
        // 获取待预加载的视频列表
        List<StrategySource> source = StrategyManager.instance().getSource();
        if (source.isEmpty()) {
            return null;
        }

        // 如果开始预加载的索引超出范围，则直接返回
        if (startIndex < 0 || startIndex > source.size() - 1) {
            return null;
        }

        // 遍历视频列表，筛选出需要预加载
        int count = mConfigManager.getCount();
        // The window is count items long, clipped to the list end: with 10 sources, startIndex 8
        // and count 3, endIndex is min(9, 10) = 9, so only indexes 8 and 9 are examined. Skipped
        // items are not replaced by later ones, so a batch can be smaller than count.
        int endIndex = Math.min(source.size() - 1, startIndex + count - 1);
        // Stays null when every item in the window is skipped, so callers treat null and empty
        // alike.
        List<PreloadVideoItem> list = null;
        for (int index = startIndex; index <= endIndex; index++) {
            StrategySource item = source.get(index);
            if (item == null) {
                continue;
            }

            if (isPreloaded(item.vid())) {
                continue;
            }

            if (isPreloadReachMaxErrorRetryCount(item.vid())) {
                continue;
            }

            if (list == null) {
                list = new ArrayList<>(count);
            }

            // Keeps the playlist index so PreloadVideoItem.indexes can report positions in the
            // logs.
            PreloadVideoItem it = new PreloadVideoItem(index, item);
            list.add(it);
        }
        return list;
    }

    private TTVideoEngine getPlayingEngine() {
        return StrategyManager.instance().getPlayEngine();
    }

    private boolean isPlayingEngine(TTVideoEngine engine) {
        // Reference comparison, so callbacks from any engine other than the manager's current play
        // engine are ignored.
        return engine == getPlayingEngine();
    }

    private boolean isPreloadReachMaxErrorRetryCount(String vid) {
        StrategyManager2.checkThread();

        final int maxErrorRetryCount = mConfigManager.getMaxErrorRetryCount();
        Integer retryCount = mPreloadErrorRetryCount.get(vid);
        // A vid with no recorded failure is never blocked; with a maximum of 2, a vid is skipped
        // after its second failure.
        return retryCount != null && retryCount >= maxErrorRetryCount;
    }

    private boolean isPreloading() {
        // A batch counts as running until its PreloadSync2 reports done; a finished batch stays in
        // the field until the next startPreload replaces it.
        return mPreloadSync != null && !mPreloadSync.isDone();
    }

    private void stopPreload(String reason) {
        if (!isPreloading()) {
            return;
        }

        if (mPreloadSync == null) {
            return;
        }

        TTVideoEngineLog.d(TAG, "stopPreload trigger reason:" + reason);
        mPreloadSync.stop(reason);
        // Dropping the reference lets the next trigger start a fresh batch at once.
        mPreloadSync = null;
    }

    private void tryPreload(int startIndex, final String reason) {
        // 如果处于停止加载,则无需继续
        if (!mEnable) {
            return;
        }

        // 如果正在预加载过程中，则不予理会
        if (isPreloading()) {
            return;
        }

        // 创建预加载任务条目
        List<PreloadVideoItem> list = createItems(startIndex);
        if (list == null || list.isEmpty()) {
            return;
        }

        startPreload(list, reason);
    }

    private void tryPreload(TTVideoEngine engine, String reason) {
        if (engine == null) {
            return;
        }

        if (!isPlayingEngine(engine)) {
            return;
        }

        // 获取当前播放视频的索引
        int playIndex = StrategyManager.instance().getPlayIndex();
        // Preloading begins right after the playing item; if that item is last, createItems
        // returns null and nothing starts.
        tryPreload(playIndex + 1, reason);
    }

    /**
     * 启动预加载过程
     */
    private void startPreload(final List<PreloadVideoItem> items, final String reason) {
        if (isPreloading()) {
            // already in preloading status
            return;
        }

        TTVideoEngineLog.d(TAG, "startPreload " + PreloadVideoItem.indexes(items) + " trigger reason:" + reason);
        int size = mConfigManager.getSize();
        // The batch size is read from config now and passed with the items and the task factory,
        // so later config changes don't alter a running batch.
        mPreloadSync = new PreloadSync2(items, mPreloadTaskFactory, size, reason);
        // This wrapper updates the local records before forwarding, so isPreloaded already
        // reflects a result by the time mListener sees it.
        mPreloadSync.setListener(new PreloadListener2() {
            @Override
            public void onPreloadItemResult(PreloadVideoItem item, int result) {
                StrategyManager2.checkThread();

                // 2: 预加载完成  3: 预加载失败
                if (result == 2) {
                    mPreloadedList.add(item.source.vid());
                } else if (result == 3) {
                    // Failure counts add up across batches: a vid that fails in two batches has a
                    // count of 2.
                    Integer retryCount = mPreloadErrorRetryCount.get(item.source.vid());
                    if (retryCount != null) {
                        // 原有失败次数基础上累加1
                        retryCount += 1;
                    } else {
                        retryCount = 1;
                    }
                    mPreloadErrorRetryCount.put(item.source.vid(), retryCount);
                }

                if (mListener != null) {
                    mListener.onPreloadItemResult(item, result);
                }
            }

            @Override
            public void onPreloadDone() {
                StrategyManager2.checkThread();

                TTVideoEngineLog.d(TAG, "onPreloadDone " + PreloadVideoItem.indexes(items) + " " + reason);
                if (mListener != null) {
                    mListener.onPreloadDone();
                }
            }
        });
        mPreloadSync.start();
    }

    /**
     * 判断特定视频是否已完成过预加载
     *
     * @param vid 视频id
     * @return true: 已完成预加载  false: 未预加载过
     */
    public boolean isPreloaded(String vid) {
        StrategyManager2.checkThread();

        return mPreloadedList.contains(vid);
    }

    public void enginePlay(TTVideoEngine engine) {
        StrategyManager2.checkThread();

        // Playing an already preloaded video leaves any running batch alone; otherwise the running
        // batch is stopped, and a later cache callback can start a new one.
        if (isPreloaded(engine.getVideoID())) {
            return;
        }

        int playIndex = StrategyManager.instance().getPlayIndex();
        TTVideoEngineLog.d(TAG, String.format("enginePlay %d %s %s", playIndex, engine.getVideoID(), engine));
        stopPreload("PlayerPlay");
    }

    public void engineRenderStart(TTVideoEngine engine) {

    }

    public void mdlCleanCache() {
        StrategyManager2.checkThread();

        // Cached data is gone, so earlier successes and failures no longer hold; both records are
        // wiped before the running batch is stopped.
        mPreloadedList.clear();
        mPreloadErrorRetryCount.clear();
        stopPreload("DiskCacheClean");
    }

    public void playlistUpdated(boolean playing) {
        StrategyManager2.checkThread();

        // While playback continues, a running batch survives the playlist change.
        if (!playing) {
            stopPreload("PlaylistUpdated");
        }
    }

    public void onBufferStart(TTVideoEngine engine, int mdl, int bufferStrategy, int bufferingType) {
        StrategyManager2.checkThread();

        if (!mEnable) {
            return;
        }

        // The batch stops only when bufferStrategy is nonzero, mdl is zero, the engine is the
        // playing one and its playback state is nonzero; any other combination leaves the batch
        // running.
        if (bufferStrategy == 0) {
            return;
        }

        if (mdl != 0) {
            return;
        }

        if (!isPlayingEngine(engine)) {
            return;
        }

        // 播放状态为0时不中断预加载
        if (engine.getPlaybackState() == 0) {
            return;
        }

        int playIndex = StrategyManager.instance().getPlayIndex();
        TTVideoEngineLog.d(TAG, String.format("onBufferStart %d %s %s", playIndex, engine.getVideoID(), engine));
        stopPreload("PlayerBufferStart");
    }

    @Override
    public void onDiskCacheEnd(TTVideoEngine engine) {
        StrategyManager2.checkThread();

        if (!mEnable) {
            return;
        }

        if (!isPlayingEngine(engine)) {
            return;
        }

        tryPreload(engine, "DiskCacheEnd");
    }

    @Override
    public void onPlayerCacheEnd(TTVideoEngine engine) {
        StrategyManager2.checkThread();

        if (!mEnable) {
            return;
        }

        if (!isPlayingEngine(engine)) {
            return;
        }

        tryPreload(engine, "PlayerCacheEnd");
    }

    @Override
    public void onPlayerCacheSizeUpdate(TTVideoEngine engine, long cacheSize) {
        StrategyManager2.checkThread();

        if (!mEnable) {
            return;
        }

        if (!isPlayingEngine(engine)) {
            return;
        }

        // 预加载过程中，如果发现当前播放器缓冲不安全，则中断预加载
        int stopBufferLimit = mConfigManager.getStopBufferLimit();
        // Limits are multiplied by 1000 before comparing with cacheSize: with a stop limit of 2
        // and a start limit of 5, a running batch stops once cacheSize falls below 2000, and a new
        // one starts only above 5000. When the start limit exceeds the stop limit, values between
        // the two change nothing.
        if (isPreloading() && cacheSize < (long) stopBufferLimit * 1000) {
            int playIndex = StrategyManager.instance().getPlayIndex();
            TTVideoEngineLog.d(TAG, String.format("onPlayerCacheSizeUpdate %s %s %s %d", playIndex, engine.getVideoID(), engine, cacheSize));
            stopPreload("PlayerCacheDangerous");
            return;
        }

        // 非预加载过程中，且播放器缓冲安全，那么尝试开启一轮预加载过程
        int startBufferLimit = mConfigManager.getStartBufferLimit();
        if (!isPreloading() && cacheSize > (long) startBufferLimit * 1000) {
            // Calls startPreload directly instead of tryPreload; mEnable and the playing engine
            // were already checked above, and the batch starts right after the playing item.
            List<PreloadVideoItem> list = createItems(StrategyManager.instance().getPlayIndex() + 1);
            if (list == null || list.isEmpty()) {
                return;
            }

            int playIndex = StrategyManager.instance().getPlayIndex();
            TTVideoEngineLog.d(TAG, String.format("onPlayerCacheSizeUpdate %s %s %s %d", playIndex, engine.getVideoID(), engine, cacheSize));
            startPreload(list, "PlayerCacheSafe");
        }
    }

    public void setCustomConfig(final StrategyPreloadConfig config) {
        StrategyManager2.checkThread();

        // Config values are read on each trigger, so the custom config applies from the next batch
        // or buffer check.
        mConfigManager.setCustomConfig(config);
    }

    public void setPreloadTaskFactory(final PreloadTaskFactory factory) {
        StrategyManager2.checkThread();

        // The factory is handed to PreloadSync2 only when a batch is built, so a new factory
        // affects the next batch, not a running one.
        mPreloadTaskFactory = factory;
    }

    public void start() {
        StrategyManager2.checkThread();

        if (mEnable) {
            return;
        }

        mEnable = true;
        TTVideoEngineLog.d(TAG, "start");

        TTVideoEngine playEngine = getPlayingEngine();
        // Starting tries a batch at once after the playing item; with no playing engine tryPreload
        // returns, and a later cache callback starts it instead.
        tryPreload(playEngine, "StrategyStart");
    }

    /**
     * 立即启动预加载过程
     *
     * @param startIndex 期望预加载的起始位置
     */
    public void startPreload(int startIndex) {
        StrategyManager2.checkThread();

        // Skips the playing-engine check but still needs mEnable to be true and no batch to be
        // running.
        tryPreload(startIndex, "UserInvokeDirectly");
    }

    public void stop() {
        StrategyManager2.checkThread();

        if (!mEnable) {
            return;
        }

        mEnable = false;
        TTVideoEngineLog.d(TAG, "stop");

        // Only the running batch stops; the preloaded and failure records are kept for the next
        // start.
        stopPreload("StrategyStop");
    }

    public void updateConfig() {
        StrategyManager2.checkThread();

        // Re-reads the scene's preload settings; a running batch keeps the size it was built with.
        JSONObject config = StrategySettings.getInstance().getPreload(mScene);
        mConfigManager.setSettingsConfig(config);
    }
}
