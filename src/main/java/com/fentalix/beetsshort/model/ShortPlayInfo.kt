package com.fentalix.beetsshort.model

/** A saved drama that a timed push can show (kept as JSON in prefs "sp_video_data"). */
data class ShortPlayInfo(
    val title: String = "",
    val desc: String = "",
    val playId: Long = 0L,
    val imageUrl: String = "",
    val videoId: String = "",
    val episodeIndex: Int = 0
)
