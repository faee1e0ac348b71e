package com.fentalix.beetsshort.model

/**
 * A saved drama that a timed push can show (kept as JSON in prefs "sp_video_data"), and the drama the
 * detail player plays: its episode count, like state ([liked] 1) and unlocked index.
 */
data class ShortPlayInfo(
    val title: String = "",
    val desc: String = "",
    var playId: Long = 0L,
    val imageUrl: String = "",
    val videoId: String = "",
    var episodeIndex: Int = 0,
    val episodeCount: Int = 0,
    val liked: Int = 0,
    var freeIndex: Int = 0
) {
    fun getShortPlayId() = playId
    fun setShortPlayId(id: Long) { playId = id }
    fun getName() = title
    fun getCover() = imageUrl
    fun getTotal() = episodeCount
    fun getType() = liked
    fun getEpisode() = episodeIndex
    fun setEpisode(episode: Int) { episodeIndex = episode }
    fun setPlayed(index: Int) { freeIndex = index }
    fun setIndex(index: Int) { freeIndex = index }
}
