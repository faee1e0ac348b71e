/*
 * Builds TTVideoEngine instances for an episode, returning null until AdHelper reports an SDK
 * instance. buildEngine can first hand back a preloaded engine from VideoEngineManager. Otherwise
 * it wraps the episode's vid, used as a direct URL, in a DirectUrlSource and attaches it to a new
 * engine with fixed integer options.
 */
package com.bytedance.sdk.shortplay.api

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.bytedance.sdk.shortplay.api.data.VideoData
import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.source.DirectUrlSource
import com.ss.ttvideoengine.strategy.source.StrategySource
import vodsdk.AdHelper

object VideoEngineUtils {
    private fun getStrategySource(data: VideoData): StrategySource? {
        LogUtils.d("VideoEngine", "eEpisode=" + data.shortEpisodeVideo + ", id=" + data.shortEpisodeVideo.id + ", vid=" + data.shortEpisodeVideo.vid)

        // The numeric episode id becomes the source vid, while the vid field itself is the
        // playback URL; its MD5 is the cache key, so equal URLs share one key.
        val id = data.shortEpisodeVideo.id.toString()
        val url = data.shortEpisodeVideo.vid ?: return null
        val cacheKey: String = TTVideoEngine.computeMD5(url)

        LogUtils.d("VideoEngine", "Source(id=$id, url=$url)")

        return DirectUrlSource.Builder()
            .setVid(id)
            .addItem(
                DirectUrlSource.UrlItem.Builder()
                    .setUrl(url)
                    .setCacheKey(cacheKey)
                    .build()
            )
            .build()
    }

    private fun isInitialized(): Boolean {
        return AdHelper.getVodSdk() != null
    }

    /**
     * 根据剧集数据生成 VideoEngine
     *
     * SDK 未初始化、data 为 null 或 vid 为空时返回 null。
     *
     * @param context 用于创建 VideoEngine 实例
     * @param data 剧集数据
     * @param force true: 总是创建新的 VideoEngine；false: 优先从预加载缓存中取出引擎
     */
    fun buildEngine(context: Context, data: VideoData?, force: Boolean): TTVideoEngine? {
        if (!isInitialized()) {
            return null
        }

        if (data == null) {
            return null
        }

        LogUtils.d("VideoEngine", data, "force: $force")

        // With force false, a preloaded engine is reused when one exists; VideoEngineManager calls
        // with force true, so its preloads never take from the cache they fill.
        if (!force) {
            val engine = VideoEngineManager.getAndRemoveVideoEngine(data)
            if (engine != null) {
                return engine
            }
        }

        // A missing vid gives no source, and no engine is created.
        val source = getStrategySource(data) ?: return null
        val videoEngine = TTVideoEngine(context, 0)
        videoEngine.setIntOption(21, 1)
        videoEngine.setIntOption(602, 200)
        videoEngine.setIntOption(5000, 1)
        videoEngine.setIntOption(42078, 1)
        videoEngine.setStrategySource(source)

        return videoEngine
    }
}
