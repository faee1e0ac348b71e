package com.bytedance.sdk.shortplay.api.data

import com.bytedance.sdk.shortplay.api.EpisodeData

/**
 * 一页播放数据：短剧与其中的一集
 */
data class VideoData(val shortVideo: ShortVideo, val shortEpisodeVideo: EpisodeData)
