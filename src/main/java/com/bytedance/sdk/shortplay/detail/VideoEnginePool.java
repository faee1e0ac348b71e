/*
 * Caches prepared video engines by episode vid in a lazily built LRU cache and preloads the
 * episodes that follow the current one in an ordered list. setPreloadList sets that list.
 * preloadNext finds the current item and preloads up to the configured count of items after it.
 * preload creates, prepares and caches an engine unless one is already cached for that vid, and
 * removeEngine takes one out of the cache. Engines dropped by eviction are released
 * asynchronously; removed engines are not.
 */
package com.bytedance.sdk.shortplay.detail;

import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.Nullable;

import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.config.ExperimentConfig;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.VideoEngineCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoEnginePool {
    @Nullable
    private static volatile LruCache<String, TTVideoEngine> engineCache;
    private static final CopyOnWriteArrayList<EpisodeItem> preloadList = new CopyOnWriteArrayList<>();

    private static LruCache<String, TTVideoEngine> getEngineCache() {
        if (engineCache == null) {
            synchronized (VideoEnginePool.class) {
                if (engineCache == null) {
                    // Capacity is the preload count read at first use, at least 1, so a count of 0
                    // still gives capacity 1; later config changes do not resize it.
                    engineCache = new LruCache<String, TTVideoEngine>(Math.max(1, getPreloadCount())) {
                        @Override
                        protected void entryRemoved(boolean evicted, String key, TTVideoEngine oldValue, TTVideoEngine newValue) {
                            super.entryRemoved(evicted, key, oldValue, newValue);
                            // evicted is true only for size-based eviction, so engines taken out
                            // by remove or replaced by put are not released here.
                            if (evicted && oldValue != null) {
                                oldValue.releaseAsync();
                            }
                        }
                    };
                }
            }
        }
        return engineCache;
    }

    private static int getPreloadCount() {
        int preloadCount = ExperimentConfig.getConfigInt("playing_preload_next_count", 1);
        // Values outside 0 to 5 fall back to 1, so 7 becomes 1; 0 is kept and turns off
        // preloadNext.
        if (preloadCount < 0 || preloadCount > 5) {
            preloadCount = 1;
        }
        return preloadCount;
    }

    public static TTVideoEngine removeEngine(EpisodeItem episodeItem) {
        // Hands the engine to the caller, who then owns it, since explicit removal does not
        // release it.
        return getEngineCache().remove(episodeItem.episodeData.vid);
    }

    public static void preloadNext(EpisodeItem currentItem) {
        // Returns quietly when the current item is not in the list, for example after
        // setPreloadList replaced it.
        int index = preloadList.indexOf(currentItem);
        if (index < 0) {
            return;
        }

        index += 1;
        if (index < 0 || index >= preloadList.size()) {
            return;
        }

        int preloadCount = getPreloadCount();
        if (preloadCount == 0) {
            return;
        }

        // With a list of five, the current item at index 1 and a count of 2, indices 2 and 3 are
        // preloaded.
        for (int i = index, count = 0; i < preloadList.size() && count < preloadCount; i++, count++) {
            preload(preloadList.get(i), null);
        }
    }

    public static void preload(EpisodeItem episodeItem, PSSDK.ActionResultListener listener) {
        if (episodeItem == null || TextUtils.isEmpty(episodeItem.episodeData.vid)) {
            return;
        }
        TTVideoEngine videoEngine = getEngineCache().get(episodeItem.episodeData.vid);
        // An engine already cached for this vid makes the call a no-op, and the listener is never
        // called; the get also marks it recently used.
        if (videoEngine != null) {
            return;
        }

        videoEngine = EngineFactory.createEngine(AppContext.getContext(), episodeItem, true);
        if (videoEngine == null) {
            // If creation fails, the listener is never called.
            return;
        }

        videoEngine.setVideoEngineCallback(new VideoEngineCallback() {
            @Override
            public void onPrepare(TTVideoEngine ttVideoEngine) {

            }

            @Override
            public void onPrepared(TTVideoEngine ttVideoEngine) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(com.ss.ttvideoengine.utils.Error error) {
                if (listener != null) {
                    listener.onFail(new PSSDK.ErrorInfo(error.code, error.description));
                }
            }

            @Override
            public void onReadyForDisplay(TTVideoEngine ttVideoEngine) {

            }
        });
        // Prepared before caching; the callback reports onPrepared or onError to the listener.
        videoEngine.prepare();
        // Adding may evict the least recently used engine, which entryRemoved then releases.
        getEngineCache().put(episodeItem.episodeData.vid, videoEngine);
    }

    public static void setPreloadList(List<EpisodeItem> list) {
        // Clearing and adding are separate steps, so preloadNext running between them finds an
        // empty list and returns.
        preloadList.clear();
        preloadList.addAll(list);
    }
}
