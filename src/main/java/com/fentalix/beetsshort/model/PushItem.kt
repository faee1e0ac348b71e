package com.fentalix.beetsshort.model

/** A notification's content: its type, texts and the drama it opens (kept as JSON in the notification's intent). */
data class PushItem(
    var pushType: String,
    var title: String,
    var content: String,
    var playId: Long = 0L,
    var videoThumb: String = "",
    var videoId: String = "",
    var episodeIndex: Int = 0
)
