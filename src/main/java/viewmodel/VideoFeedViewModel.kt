package viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import app.video.feed.ShortPlayViewModel
import com.fentalix.beetsshort.model.ShortPlayInfo
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig

/** The detail player's state (like, playing episode, unlocked index) on the feed's unlock and switch logic. */
class VideoFeedViewModel : ShortPlayViewModel() {
    val likeState = MutableLiveData<Boolean>()
    val playingIndex = MutableLiveData<Int>()
    val unlockIndex = MutableLiveData<Int>()
    /** Set when an unlocked episode is to play on. */
    val playNext = MutableLiveData<Boolean>()

    /** Adds the drama to My List, or takes it off. */
    fun like(info: ShortPlayInfo) {
        val liked = likeState.value != true
        MVVideoConfig.updateFollowUrlList(info.getShortPlayId().toString(), if (liked) 1 else 0)
        likeState.value = liked
    }

    fun getPlayNext() {
        playNext.value = true
    }

    /** Reads the drama's unlocked index again. */
    fun loadEpisodes(activity: Activity, id: String, name: String, total: Int, cover: String, type: Int) {
        unlockIndex.value = MVVideoConfig.getFreeEpIndex(id.toLong())
    }
}
