/*
 * Holds playback state for the short-drama player. It picks an unlock dialog kind from locally
 * saved genre codes and posts it as a string through unlockSource. It records an unlock by raising
 * the stored free-episode index and posting a purchase event. It also counts distinct episode
 * switches and shows an ad once a configured count is reached.
 */
package app.video.feed

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.livedata.bridge.BridgeLiveData
import app.livedata.bridge.BridgeLiveDataBase
import app.model.GenreType
import app.model.PurchaseVideoSuccess
import app.util.AppLogger
import analytics.AnalyticsHub
import analytics.EventName
import analytics.ParamKey
import com.blankj.utilcode.util.LogUtils
import com.fentalix.beetsshort.AppApplication
import com.fentalix.beetsshort.ads.AdShowHelper
import com.fentalix.beetsshort.model.ShortPlayInfo
import com.fentalix.beetsshort.util.mmkv.AdConfig
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig
import com.fentalix.beetsshort.util.sp.SPVideo
import com.fentalix.beetsshort.util.sp.SessionCounter
import drama.video.DramaVideoViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import util.holder.EventBus

open class ShortPlayViewModel : DramaVideoViewModel() {

    var isRecommendDialogShown = false
        private set
    /**
     * Starts at -1 so the first switch only brings it to 0. With a max of 3, the first ad comes on
     * the fourth switch and then every third switch. A max of 0 or less fires on the first switch.
     */
    private var switchCount = -1 // 切集计数
    /**
     * Read once when the ViewModel is built, so later changes to the config value are not seen by
     * this instance.
     */
    private val switchCountMax = AdConfig.dramaStartPlayIntervalCount // 切集计数达到后显示插屏广告
    /**
     * -1 means no episode has been seen yet; reporting the same index again is not counted as a
     * switch.
     */
    private var switchEpIndex = -1

    val unlockResult = MutableLiveData<Any?>()
    val recommendList = MutableLiveData<Any?>()
    val dialogState = MutableLiveData<Any?>()
    private val unlockSourceImpl = BridgeLiveData()
    /**
     * Only this class holds the concrete BridgeLiveData, so posts come from the private show
     * methods below.
     */
    val unlockSource: BridgeLiveDataBase = unlockSourceImpl

    fun bindPlayInfo(shortPlayInfo: ShortPlayInfo) = SPVideo.saveVideoDetail(AppApplication.instance, shortPlayInfo)

    fun showRecommendDialog() {
        // Runs off the main thread and delivers its result through postValue rather than returning
        // it.
        viewModelScope.launch(Dispatchers.Default) {
            LogUtils.d(tag, "handle recommend dialog list data")
            val list = loadLocalVideoIds()
            // An empty list or any OTHER code gives the default dialog. [FEMALE] gives coin,
            // [MALE] gives video_play, and [FEMALE, MALE] or unrecognised codes give the default.
            if (list.contains(GenreType.OTHER.code) || list.isEmpty()) {
                showDefaultUnlockDialog(unlockSourceImpl)
                return@launch
            }

            if (list.containsAll(arrayOf(GenreType.FEMALE.code, GenreType.MALE.code).toList())) {
                showDefaultUnlockDialog(unlockSourceImpl)
            } else if (list.contains(GenreType.FEMALE.code)) {
                showCoinUnlockDialog(unlockSourceImpl)
            } else if (list.contains(GenreType.MALE.code)) {
                showVideoPlayUnlockDialog(unlockSourceImpl)
            } else {
                showDefaultUnlockDialog(unlockSourceImpl)
            }
        }
    }

    fun onUnlockSuccess(extraFree: Int, id: Long, type: Int) {}

    fun onUnlockFailed(errCode: Int, id: Long, type: Int) {}

    /**
     * Resets to 0 rather than the initial -1, so after a reset the next ad needs exactly
     * switchCountMax switches.
     */
    fun resetSwitchCount() {
        switchCount = 0
    }

    fun unlockShortPlay(context: FragmentActivity, sdkType: String, videoName: String, needUnlockPlayIndex: Int, id: Long, type: Int) {
        AppLogger.instance.logShortVideo("unlockShorPlay(sdkType=$sdkType, type=$type, needUnlockPlayIndex=$needUnlockPlayIndex, id=$id")
        // Extends from the stored index, not from needUnlockPlayIndex, which is only logged and
        // tracked. For example, a stored index of 5 and an ad unlock count of 2 gives 7, which is
        // saved and posted.
        var extraFree = MVVideoConfig.instance.getFreeEpIndex(id) + MVVideoConfig.adUnlockEpCount
        MVVideoConfig.instance.setFreeEpIndex(id, extraFree)

        AnalyticsHub.trackTypedEvent(EventName.DRAMA_UNLOCK_SUCCESS) {
            // Type 0 is reported as a coin unlock; any other value counts as an ad unlock.
            putEventString(ParamKey.TYPE, if (type == 0) "coins_unlock" else "ad_unlock")
            putEventLong(ParamKey.ID, id)
            putEventInt(ParamKey.EP, needUnlockPlayIndex)
            putEventString(ParamKey.AUTO, if (SessionCounter.instance.isAutoUnlockShortPlay()) "yes" else "no")
            putEventString(ParamKey.SDK_TYPE, sdkType)
            putEventString(ParamKey.NAME, videoName)
        }

        // Posted after the new free index is saved, carrying that index, a fixed 1, and the unlock
        // type.
        EventBus.post(PurchaseVideoSuccess(extraFree, 1, type))
    }

    fun onSwitchEpisode(activity: Activity, switchEpIndex2: Int) {
        AppLogger.instance.logShortVideoConfig("switchEpPreviousIndex=${switchEpIndex}__switchEpIndex=$switchEpIndex2")
        // A repeated report of the current episode changes nothing, so only real switches are
        // counted.
        if (switchEpIndex != switchEpIndex2) {
            switchEpIndex = switchEpIndex2

            // 计数满足后，调用插屏广告
            AppLogger.instance.logShortVideoConfig("switchEpCount=${++switchCount}__switchEpCountMax=$switchCountMax")
            if (switchCount >= switchCountMax) {
                switchCount = 0
                AdShowHelper.showOnVideoPlay(activity)
            }
        }
    }

    /** Hands the kind of unlock dialog to show to [unlockSource]'s observer. */
    private fun showDefaultUnlockDialog(source: BridgeLiveData) = source.postValue("default")

    /**
     * Same mechanism, posting "coin" for lists whose only genre code is FEMALE.
     */
    private fun showCoinUnlockDialog(source: BridgeLiveData) = source.postValue("coin")

    /**
     * Posts "video_play" for lists whose only genre code is MALE.
     */
    private fun showVideoPlayUnlockDialog(source: BridgeLiveData) = source.postValue("video_play")

    private companion object
}
