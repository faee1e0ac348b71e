/*
 * Wraps one ShortVideo so it can sit among FeedAdItem entries.
 */
package app.model

import com.bytedance.sdk.shortplay.api.data.ShortVideo

data class FeedVideoData(
    val video: ShortVideo
):FeedAdItem
