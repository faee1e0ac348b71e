/*
 * Runs a singleton polling loop on StrategyManager2's handler that watches the playing engine's
 * buffer and reports it to a listener. start binds an engine and listener and posts the check;
 * each check runs only while that engine is alive and is still StrategyManager's play engine, and
 * otherwise calls stop. A live check reports one cache state and then reposts itself after
 * mInternal milliseconds. start, stop and playlistUpdated call checkThread, so they are meant to
 * run on the strategy thread.
 */
package com.ss.ttvideoengine.strategy.utils;

import com.ss.ttvideoengine.DataLoaderHelper;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.strategy.StrategyManager;
import com.ss.ttvideoengine.strategy.StrategyManager2;
import com.ss.ttvideoengine.utils.TTVideoEngineLog;

import java.lang.ref.WeakReference;
import java.util.List;

public final class BufferCheckUtil2 {
    private static final String TAG = "Strategy CheckUtil2";

    /**
     * Held weakly, so the loop does not keep the engine reachable; null means the loop is stopped.
     */
    private WeakReference<TTVideoEngine> mEngine;
    private BufferCheckListener mListener;

    /**
     * Delay in milliseconds between checks, passed to postDelayed.
     */
    private int mInternal = 300;

    /**
     * The holder class creates the singleton on the first call to instance().
     */
    private static class Holder {
        private static final BufferCheckUtil2 instance = new BufferCheckUtil2();
    }

    public interface BufferCheckListener {

        void onDiskCacheEnd(TTVideoEngine player);

        void onPlayerCacheEnd(TTVideoEngine player);

        void onPlayerCacheSizeUpdate(TTVideoEngine player, long bufferingSize);
    }

    private BufferCheckUtil2() {
        super();
    }

    public static BufferCheckUtil2 instance() {
        return Holder.instance;
    }

    public void playlistUpdated(boolean withoutDelay) {
        StrategyManager2.checkThread();
        if (mEngine == null || StrategyManager.instance().getPlayEngine() == null || mEngine.get() != StrategyManager.instance().getPlayEngine()) {
            return;
        }
        // The pending check is removed before the new post, so only one chain of checks runs.
        StrategyManager2.instance().handler().removeCallbacks(mRunnable);
        StrategyManager2.instance().handler().post(mRunnable);
    }

    public void setInternal(int internal) {
        // The write is posted to the handler thread that reads the field, and it applies from the
        // next scheduled check.
        StrategyManager2.instance().handler().post(() -> {
            TTVideoEngineLog.d(TAG, "setInternal " + internal);
            this.mInternal = internal;
        });
    }

    public void start(TTVideoEngine player, String from, BufferCheckListener listener) {
        StrategyManager2.checkThread();
        if (player == null) {
            return;
        }
        // Stopping first drops any pending check for the previous engine before the new one is
        // bound.
        stop(from);
        mEngine = new WeakReference<>(player);
        mListener = listener;
        TTVideoEngineLog.d(TAG, "start " + from);
        StrategyManager2.instance().handler().post(mRunnable);
    }

    public void stop(String from) {
        StrategyManager2.checkThread();
        if (mEngine == null) {
            return;
        }
        // The listener is kept; only the engine reference is cleared, which also makes a second
        // stop call a no-op.
        mEngine = null;
        TTVideoEngineLog.d(TAG, "stop " + from);
        StrategyManager2.instance().handler().removeCallbacks(mRunnable);
    }

    private TTVideoEngine getEngine() {
        return mEngine == null ? null : mEngine.get();
    }

    /**
     * Each run either stops the loop or reschedules itself, so the loop ends only through stop.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            TTVideoEngine engine = getEngine();
            if (engine == null || engine.isReleased()) {
                stop("PlayerReleased");
                return;
            }

            if (engine != StrategyManager.instance().getPlayEngine()) {
                stop("PlayerChanged");
                return;
            }

            checkPlayerCache(engine);

            // With mInternal at 300, the next check runs about 300 ms after this one.
            StrategyManager2.instance().handler().postDelayed(mRunnable, mInternal);
        }
    };

    private void checkPlayerCache(TTVideoEngine player) {
        if (mListener == null) {
            return;
        }
        // Smaller of the two player buffer sizes reported by the engine options
        long mdlCacheSize = Math.min(player.getLongOption(62), player.getLongOption(61));
        // Disk-cache end takes precedence over player-cache end, and exactly one callback fires
        // per check.
        if (isMdlCacheEnd(player)) {
            mListener.onDiskCacheEnd(player);
            return;
        }

        if (isCacheEnd(player, mdlCacheSize)) {
            mListener.onPlayerCacheEnd(player);
            return;
        }

        mListener.onPlayerCacheSizeUpdate(player, mdlCacheSize);
    }

    private static boolean isCacheEnd(TTVideoEngine player, long mdlCacheSize) {
        int duration = player.getDuration();
        int currentPlaybackTime = player.getCurrentPlaybackTime();
        // For example, a duration of 60000, a position of 50000 and a cache of 9000 give 9000 +
        // 50000 + 1000 = 60000 ≥ 60000, which counts as ended; a duration of zero or less never
        // counts as ended.
        return duration > 0 && (mdlCacheSize + currentPlaybackTime + 1000) >= duration;
    }

    // True only when every cache key of the engine is fully cached from the start
    private static boolean isMdlCacheEnd(TTVideoEngine player) {
        if (player == null) {
            return false;
        }
        List<String> cacheKeys = player.getCacheKeys();
        if (cacheKeys == null || cacheKeys.isEmpty()) {
            return false;
        }
        // Any key with no cache info, or with a media size larger than its cached-from-zero size,
        // makes the result false.
        for (String cacheKey : cacheKeys) {
            DataLoaderHelper.DataLoaderCacheInfo dataLoaderCacheInfo = TTVideoEngine.getCacheInfo(cacheKey);
            if (dataLoaderCacheInfo == null || dataLoaderCacheInfo.mMediaSize > dataLoaderCacheInfo.mCacheSizeFromZero) {
                return false;
            }
        }
        return true;
    }
}
