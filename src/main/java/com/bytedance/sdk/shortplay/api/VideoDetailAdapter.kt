/*
 * Turns one ShortVideo into a list of per-episode VideoData pages and binds each page to a
 * VideoViewHolder built from the item_video_player layout. setData fills data, and
 * onCreateViewHolder records every holder it builds in cacheHolderList so that release can destroy
 * them all. The adapter also tracks which holder is current: binding the page at
 * currentItemPosition makes its holder current, and the currentViewHolder setter stops the old
 * holder and displays the new one. Speed and UI visibility changes go only to the current holder.
 */
package com.bytedance.sdk.shortplay.api

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fentalix.beetsshort.R
import ui.binding.VideoPlayerItemBinding
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.bytedance.sdk.shortplay.api.data.VideoData
import com.bytedance.sdk.shortplay.api.holder.BaseViewHolder
import com.bytedance.sdk.shortplay.api.holder.VideoViewHolder

class VideoDetailAdapter(
    video: ShortVideo?,
    private val config: PSSDK.DetailPageConfig,
    private val listener: VideoPlayerListener,
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Holds one entry per page, ordered by page position; setData rebuilds it.
     */
    val data: MutableList<VideoData> = ArrayList()
    /**
     * Collects every holder the adapter creates, so release can destroy each one; a recycled
     * holder is not added again.
     */
    val cacheHolderList: MutableList<BaseViewHolder> = ArrayList()

    /**
     * Starts at -1, so no bound holder becomes current until a real position is assigned here.
     */
    var currentItemPosition: Int = -1

    var currentViewHolder: BaseViewHolder? = null
        set(value) {
            // When a different holder (or null) is assigned, the old holder is stopped. Assigning
            // the same holder again does nothing, so playback is not restarted.
            if (field != null && field != value) {
                field!!.stop()
            }
            if (value != null && value != field) {
                value.display()
            }
            field = value
        }
    /**
     * Null when no holder is current.
     */
    val currentEpisodeData: EpisodeData?
        get() = currentViewHolder?.item

    /**
     * Records the last value passed to updateTextVisibility, which skips calls that repeat it.
     */
    var mIsUiVisibility = true
        private set

    init {
        setData(video)
    }

    override fun getItemCount(): Int = data.size

    /**
     * Takes a 1-based episode index and returns the page position of the first matching entry. It
     * returns -1 when the index is 0 or below, or when no entry matches.
     */
    fun getPositionByIndex(index: Int): Int {
        if (index > 0) {
            for ((position, videoData) in data.withIndex()) {
                val episodeData = videoData.shortEpisodeVideo
                if (episodeData.index == index) {
                    return position
                }
            }
        }
        return -1
    }

    /**
     * Destroys every holder ever created and then sets currentViewHolder to null. That goes
     * through the setter, which stops the previous holder if one was set.
     */
    fun release() {
        for (viewHolder in cacheHolderList) {
            viewHolder.destroy()
        }
        cacheHolderList.clear()
        currentViewHolder = null
    }

    /**
     * A null video leaves the list empty, so the adapter shows no pages.
     */
    fun setData(video: ShortVideo?) {
        data.clear()
        if (video == null) {
            return
        }

        // In single-item mode the list holds only the episode whose index equals startPlayIndex.
        if (config.playSingleItem) {
            // 单集播放处理
            for (episode in video.episodes) {
                if (episode.index == config.startPlayIndex) {
                    data.add(VideoData(video, episode))
                }
            }

            // Example: if startPlayIndex is 4 and no episode has index 4, a placeholder
            // EpisodeData(4) keeps exactly one page in the list.
            if (data.isEmpty()) {
                val dummyEpisode = EpisodeData(config.startPlayIndex)
                data.add(VideoData(video, dummyEpisode))
            }
        } else {
            // 普通播放处理
            repeat(video.total) {
                data.add(VideoData(video, EpisodeData(it + 1)))
            }

            for (episode in video.episodes) {
                val index = episode.index
                if (index > 0 && index <= data.size) {
                    val videoDataItem = data[index - 1]
                    val shortVideo = videoDataItem.shortVideo
                    data[index - 1] = videoDataItem.copy(
                        shortVideo = shortVideo,
                        shortEpisodeVideo = episode
                    )
                }
            }
        }
    }

    fun setVideoSpeed(speed: Float) {
        currentViewHolder?.setSpeed(speed)
    }

    /**
     * Only the current holder is updated, and only if it is a VideoViewHolder. Other holders are
     * not told here.
     */
    fun updateTextVisibility(visible: Boolean) {
        if (visible != mIsUiVisibility) {
            mIsUiVisibility = visible

            (currentViewHolder as? VideoViewHolder)?.let { viewHolder ->
                viewHolder.updateUiVisibility(visible)
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        // A non-empty payload list triggers a partial rebind with only its first payload. This
        // path never changes the current holder.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            holder.onBind(data[position], payloads.firstOrNull())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = VideoViewHolder(
            VideoPlayerItemBinding.bind(LayoutInflater.from(parent.context).inflate(R.layout.item_video_player, parent, false)),
            this,
            config,
            listener
        )
        cacheHolderList.add(holder)
        return holder
    }

    /**
     * A full bind of the position at currentItemPosition makes this holder current, which displays
     * it through the setter.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.onBind(data[position], null)
        if (position == currentItemPosition) {
            currentViewHolder = holder
        }
    }
}
