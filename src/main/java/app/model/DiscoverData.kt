package app.model

import com.bytedance.sdk.shortplay.api.data.ShortVideo

/**
 * Discover页面的FeedItem
 */
data class DiscoverData(
    val key: String,
    val title: String,
    val priority: Int,
    val videoList: List<ShortVideo>
)
