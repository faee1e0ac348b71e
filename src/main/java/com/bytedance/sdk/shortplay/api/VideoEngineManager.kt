/*
 * Holds the episode list and an LRU cache of prepared TTVideoEngine instances keyed by each
 * episode's vid. preloadNextVideos finds the current item in the list set by updateVideoList. It
 * passes the following episodes to preloadVideo, which builds an engine through VideoEngineUtils,
 * starts prepare and caches it. Callers take engines out with getAndRemoveVideoEngine or
 * getPreloadedEngine, after which the cache no longer releases them.
 */
package com.bytedance.sdk.shortplay.api

import android.content.Context
import android.util.LruCache
import com.bytedance.sdk.shortplay.api.data.VideoData
import com.bytedance.sdk.shortplay.detail.AppContext
import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.VideoEngineCallback
import com.ss.ttvideoengine.utils.Error
import java.util.concurrent.CopyOnWriteArrayList

object VideoEngineManager {
    // 视频列表
    private val videoItems = CopyOnWriteArrayList<VideoData>()

    /**
     * Volatile so that the double-checked lock below publishes the lazily built cache to other
     * threads.
     */
    @Volatile
    private var videoEngineCache: LruCache<String, TTVideoEngine>? = null

    /**
     * Used as both the cache capacity and the preload count, so one preload pass can fill the
     * cache and push out older engines.
     */
    private val preloadCount: Int
        get() = 5

    private val videoEngineCacheLru: LruCache<String, TTVideoEngine>
        get() {
            if (videoEngineCache == null) {
                synchronized(VideoEngineManager::class.java) {
                    if (videoEngineCache == null) {
                        videoEngineCache =
                            object : LruCache<String, TTVideoEngine>(preloadCount) {
                                override fun entryRemoved(
                                    evicted: Boolean,
                                    key: String,
                                    oldValue: TTVideoEngine?,
                                    newValue: TTVideoEngine?
                                ) {
                                    super.entryRemoved(evicted, key, oldValue, newValue)
                                    // Only size evictions release the engine; remove() passes
                                    // evicted false, leaving the engine to whoever took it.
                                    if (evicted && oldValue != null) {
                                        oldValue.releaseAsync()
                                    }
                                }
                            }
                    }
                }
            }

            return videoEngineCache!!
        }

    /**
     * Removing hands the engine to the caller; a null or blank vid yields null.
     */
    fun getAndRemoveVideoEngine(videoData: VideoData): TTVideoEngine? {
        val episodeVid = videoData.shortEpisodeVideo.vid
        if (!(episodeVid == null || episodeVid.isBlank())) {
            return this.videoEngineCacheLru.remove(episodeVid)
        }
        return null
    }

    fun getPreloadedEngine(videoData: VideoData): TTVideoEngine? {
        val episodeVid = videoData.shortEpisodeVideo.vid
        if (episodeVid == null || episodeVid.isBlank()) {
            return null
        }

        return this.videoEngineCacheLru.remove(episodeVid)
    }

    /**
     * 预加载当前视频之后的 n 个视频
     */
    fun preloadNextVideos(currentItem: VideoData) {
        // indexOf uses VideoData equality, so an item missing from the list preloads nothing.
        val idx = videoItems.indexOf(currentItem)
        if (idx < 0) {
            return
        }

        var i = idx + 1
        val cnt = preloadCount
        if (i >= videoItems.size || cnt == 0) {
            return
        }

        // With 8 items and the current one at index 2, indices 3 to 7 are preloaded; at index 6,
        // only index 7 is.
        for (j in 0 until cnt) {
            if (i >= videoItems.size) {
                break
            }
            val dlg = videoItems[i]
            i += 1
            preloadVideo(dlg, null)
        }
    }

    fun preloadVideo(data: VideoData?, listener: PSSDK.ActionResultListener?) {
        if (data == null) {
            return
        }

        val episodeVid = data.shortEpisodeVideo.vid
        if (episodeVid == null || episodeVid.isBlank()) {
            return
        }

        // Already cached episodes are skipped, and get also marks the entry as recently used.
        if (this.videoEngineCacheLru.get(episodeVid) != null) {
            return
        }

        val context: Context = AppContext.getContext()
        val videoEngine = VideoEngineUtils.buildEngine(context, data, true) ?: return
        videoEngine.setVideoEngineCallback(object : VideoEngineCallback {
            override fun onPrepare(engine: TTVideoEngine) {
            }

            override fun onReadyForDisplay(engine: TTVideoEngine) {
            }

            override fun onPrepared(engine: TTVideoEngine) {
                if (listener == null) {
                    return
                }
                listener.onSuccess()
            }

            override fun onError(error: Error) {
                if (listener == null) {
                    return
                }
                listener.onFail(PSSDK.ErrorInfo(error.code, error.description))
            }
        })

        // The listener, if given, hears success from onPrepared or a failure from onError; it is
        // not told when an episode is skipped above.
        videoEngine.prepare()
        this.videoEngineCacheLru.put(episodeVid, videoEngine)

    }

    /**
     * 更新视频列表
     */
    fun updateVideoList(list: List<VideoData>) {
        videoItems.clear()
        videoItems.addAll(list)
    }
}
