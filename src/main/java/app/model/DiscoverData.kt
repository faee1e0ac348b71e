package app.model

/**
 * Discover页面的FeedItem
 */
data class DiscoverData(
    val key: String,
    val title: String,
    val priority: Int,
    val videoList: List<FeedAdItem>
)
