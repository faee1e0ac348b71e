/*
 * Fetches a strategy config from the server, saves its app_config entries through SpManager, and
 * fills the inherited cache with one video list per named strategy. It then turns those lists into
 * LiveData for the home screen. Control runs requestConfig → parseConfig → parseStrategy for each
 * strategy → dispatchStrategies. That last step posts the feed list and one REFRESH page of
 * priority-sorted sections followed by the drama_all items. The requesting flag is set under the
 * view model's monitor at the start of requestConfig and cleared in onConfigFinally.
 * requestHotRecommend reads the same cache that parseStrategy writes.
 */
package app.tellato

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.scopeNetLife
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.drake.net.Get
import com.drake.net.exception.HttpFailureException
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig
import com.fentalix.beetsshort.util.sp.SpManager
import drama.video.DramaVideoViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import analytics.AnalyticsHub
import analytics.EventName
import analytics.ParamKey
import app.model.DiscoverData
import app.model.GenreType
import app.paging.LoadType
import app.paging.PageResponse
import app.paging.PageResult
import org.json.JSONObject
import java.util.Comparator

class DramaHomeViewModel : DramaVideoViewModel() {
    /**
     * Receives one REFRESH PageResponse per dispatch: the section list built in dispatchStrategies
     * plus a more-pages flag.
     */
    private val discoverData = MutableLiveData<PageResponse>()
    private val discoverLive: LiveData<PageResponse> = discoverData

    /**
     * onConfigError posts a REFRESH response carrying true here, and loadPagedDramas passes it to
     * loadAllDramas as the second LiveData.
     */
    private val pagedLoading = MutableLiveData<PageResponse>()
    private val pagedLoadingLive: LiveData<PageResponse> = pagedLoading

    private val hotRecommendData = MutableLiveData<ShortVideo>()
    private val hotRecommendLive: LiveData<ShortVideo> = hotRecommendData

    private val pagedDramas = MutableLiveData<PageResponse>()
    private val pagedDramasLive: LiveData<PageResponse> = pagedDramas

    private val feedRefreshing = MutableLiveData<Boolean>()
    private val feedRefreshingLive: LiveData<Boolean> = feedRefreshing

    /**
     * Receives the drama_feed cache list from dispatchStrategies, and loadFeedDramas also hands it
     * to loadDramaList.
     */
    private val feedData = MutableLiveData<List<ShortVideo>>()
    private val feedDataLive: LiveData<List<ShortVideo>> = feedData


    /**
     * Builds the home page from the cached lists. Each known strategy with a non-empty list
     * becomes a DiscoverData section whose third argument is its sort priority: banner 0, history
     * 1, hot 2, female 3, male 4, all 5. drama_feed goes straight to feedData even when its list
     * is empty, and names with no branch, such as the two rank strategies, are skipped.
     */
    private fun dispatchStrategies(strategyList: List<String>) {
        LogUtils.dTag(tag, "dispatch all live data")
        val discoverList = mutableListOf<Any>()
        var hasMore = false
        strategyList.forEach { strategy ->
            val strategyList = cache[strategy] ?: emptyList()

            LogUtils.dTag(tag, "strategy=$strategy, size=${strategyList.size}")

            when (strategy) {
                "drama_feed" -> {
                    Log.d(tag, "dispatch $strategy data: ${strategyList.size}")
                    feedData.postValue(strategyList)
                }

                "drama_banner" -> {
                    if (strategyList.isNotEmpty()) {
                        discoverList.add(
                            DiscoverData(
                                strategy,
                                "banner",
                                0,
                                strategyList
                            )
                        )
                    }
                }

                "drama_history" -> {
                    if (strategyList.isNotEmpty()) {
                        discoverList.add(
                            DiscoverData(
                                strategy,
                                StringUtils.getString(R.string.record),
                                1,
                                strategyList
                            )
                        )
                    }
                }

                "drama_hot" -> {
                    if (strategyList.isNotEmpty()) {
                        discoverList.add(
                            DiscoverData(
                                strategy,
                                StringUtils.getString(R.string.hot_dramas),
                                2,
                                strategyList
                            )
                        )
                    }
                }

                "drama_female" -> {
                    if (strategyList.isNotEmpty()) {
                        discoverList.add(
                            DiscoverData(
                                strategy,
                                StringUtils.getString(R.string.lady_favorites),
                                3,
                                strategyList
                            )
                        )
                    }
                }

                "drama_male" -> {
                    if (strategyList.isNotEmpty()) {
                        discoverList.add(
                            DiscoverData(
                                strategy,
                                StringUtils.getString(R.string.man_pick),
                                4,
                                strategyList
                            )
                        )
                    }
                }

                "drama_all" -> {
                    if (strategyList.isNotEmpty()) {
                        discoverList.add(
                            DiscoverData(
                                strategy,
                                StringUtils.getString(R.string.all_series),
                                5,
                                strategyList
                            )
                        )
                        // More pages are assumed only when drama_all holds at least one full page:
                        // 25 items give true and 19 give false. An empty drama_all leaves the flag
                        // false.
                        hasMore = strategyList.size >= 20
                    }
                }

                else -> {

                }
            }

        }

        // Sorting runs before the drama_all items are appended, so those items always stay after
        // every section.
        if (discoverList.size > 1) {
            discoverList.sortWith(SectionComparator())
        }

        // The drama_all videos are added again one by one after the sections. For example, with
        // banner(3), hot(5) and all(25) cached, the page holds the banner, hot and all sections
        // followed by 25 single videos.
        val allDramaList = cache["drama_all"] ?: emptyList()
        allDramaList.forEach { discoverData ->
            discoverList.add(discoverData)
        }
        Log.d(tag, "dispatch discover data: ${discoverList.size}")
        discoverData.postValue(
            PageResponse(
                LoadType.REFRESH,
                PageResult(
                    hasMore,
                    discoverList.toList()
                )
            )
        )

    }

    // Orders sections by their type; anything that is not a section counts as -1
    private class SectionComparator : Comparator<Any> {
        /**
         * compareValues puts plain items, at -1, before any section; when dispatchStrategies
         * sorts, the list holds only sections.
         */
        override fun compare(left: Any?, right: Any?): Int {
            var leftType =
                if (left is DiscoverData) left.priority else -1
            var rightType =
                if (right is DiscoverData) right.priority else -1
            return compareValues(leftType, rightType)
        }

    }

    /**
     * Picks which cached list feeds the hot recommendation, based on the codes returned by
     * loadLocalVideoIds; a missing cache entry yields an empty list.
     */
    private fun selectRecommendList(): List<ShortVideo> {
        val tags = loadLocalVideoIds()
        LogUtils.dTag(tag, "user tags list: ${tags.size}")
        // Both genres, OTHER, or no codes at all fall back to drama_hot. Only FEMALE.code selects
        // drama_female, only MALE.code selects drama_male, and any other single code also lands on
        // drama_hot.
        return if (tags.contains(GenreType.OTHER.code) ||
            tags.isEmpty() || tags.containsAll(
                listOf(
                    GenreType.FEMALE.code,
                    GenreType.MALE.code
                )
            )
        ) {
            cache["drama_hot"] ?: emptyList()
        } else {
            if (tags.contains(GenreType.FEMALE.code)) {
                cache["drama_female"] ?: emptyList()
            } else if (tags.contains(GenreType.MALE.code)) {
                cache["drama_male"] ?: emptyList()
            } else {
                cache["drama_hot"] ?: emptyList()
            }
        }

    }

    /**
     * Fills cache[strategy] from the video_config object. The JSON key is not the strategy name
     * itself but the string stored under that name during parseConfig's app_config step.
     */
    private fun parseStrategy(json: JSONObject, strategy: String) {
        LogUtils.dTag(tag, "处理 key= $strategy")

        // History ignores the JSON. It takes up to the first three entries of playUrlList, reads
        // each as a Long id, and keeps only ids for which getVideoData returns a video.
        if (strategy == "drama_history") {
            val urlList = MVVideoConfig.instance.playUrlList.take(3)
            val videoData = mutableListOf<ShortVideo>()
            urlList.forEach { url ->
                MVVideoConfig.instance.getVideoData(url.toLong())?.let {
                    videoData.add(it)
                }
            }
            cache[strategy] = videoData
            return
        }

        val videoList = mutableListOf<ShortVideo>()
        // A blank stored value becomes null, so cache[strategy] is left untouched and keeps
        // whatever it held before.
        val realKey = SpManager.getString(strategy).ifBlank {
            null
        }

        realKey?.let { key ->
            LogUtils.dTag(tag, "处理 strategy = $key")
            json.optJSONArray(key)?.let { data ->
                LogUtils.dTag(tag, "获取 strategy data size = ${data.length()}")
                // Entries that are not objects, or for which parseVideo returns null, are dropped
                // without stopping the loop.
                for (i in 0..<data.length()) {
                    data.optJSONObject(i)?.let {
                        parseVideo(it)?.also { metadata ->
                            videoList.add(metadata)
                        }
                    }
                }
                LogUtils.dTag(tag, "保存数据", strategy, key, videoList.size)
            }
            // This is written even when video_config has no array under the key, so a mapped but
            // missing key clears the strategy to an empty list.
            cache[strategy] = videoList
        }
    }

    /**
     * Every app_config value is saved as a string under its own key before the strategies are
     * parsed. That is what lets parseStrategy resolve each strategy's JSON key in the same pass.
     */
    private fun parseConfig(json: JSONObject) {
        json.optJSONObject("app_config")?.let {
            it.keys().forEach { key ->
                val value = it.optString(key, "")
                LogUtils.dTag(tag, "save app_config(key=$key, property=$value)")
                SpManager.setString(key, value)
            }
        }
        // drama_rank_hot and drama_rank_new are parsed into the cache here but have no branch in
        // dispatchStrategies.
        val strategyList = listOf<String>(
            "drama_banner",
            "drama_history",
            "drama_hot",
            "drama_female",
            "drama_male",
            "drama_all",
            "drama_rank_hot",
            "drama_rank_new",
            "drama_feed"
        )
        // Without video_config the cache is not touched here, yet dispatchStrategies still runs
        // below and re-posts whatever the cache already holds.
        json.optJSONObject("video_config")?.let { strategyConfig ->
            LogUtils.dTag(tag, "获取 video_config 成功")
            strategyList.forEach { strategy ->
                parseStrategy(strategyConfig, strategy)
            }
        }
        LogUtils.dTag(tag, "数据处理完成")

        dispatchStrategies(strategyList)
    }

    /**
     * The defaults request the first page of 20, the same count dispatchStrategies uses as its
     * hasMore threshold.
     */
    fun loadPagedDramas(page: Int = 1, size: Int = 20) = loadAllDramas(page, size, pagedDramas, pagedLoading)

    fun getDiscoverLive() = discoverLive

    fun getPagedDramasLive() = pagedDramasLive

    fun getPagedLoadingLive() = pagedLoadingLive

    fun getFeedRefreshingLive() = feedRefreshingLive

    fun getFeedDataLive() = feedDataLive

    fun getHotRecommendLive() = hotRecommendLive

    /**
     * Runs on the IO dispatcher and uses postValue. When the selected list is empty nothing is
     * posted, so observers keep their previous value.
     */
    fun requestHotRecommend() {
        viewModelScope.launch(Dispatchers.IO) {
            LogUtils.dTag(tag, "request hot recommend dialog list data")
            val recommendList = selectRecommendList()
            LogUtils.dTag(tag, "request hot recommend list size: ${recommendList.size}")
            recommendList.randomOrNull()?.also {
                LogUtils.dTag(tag, "request hot recommend data: ${it.title}")
                hotRecommendData.postValue(it)
            }
        }
    }

    /**
     * Loads drama_feed through the inherited loadDramaList, writing into the same feedData that
     * dispatchStrategies fills.
     */
    fun loadFeedDramas() = loadDramaList("drama_feed", feedData, feedRefreshing)

    /**
     * Read and written only inside synchronized blocks on this view model. requestConfig does an
     * atomic check-and-set on it, and onConfigFinally clears it.
     */
    private var requesting = false
    /**
     * The request runs on IO. catch and finally are chained onto the returned scope, so errors go
     * to onConfigError and onConfigFinally runs when the scope ends.
     */
    fun requestConfig() = scopeNetLife(Dispatchers.IO) {
        val busy = synchronized(this@DramaHomeViewModel) {
            if (requesting) true else {
                requesting = true
                false
            }
        }
        // A call that finds the flag already set returns here, before any event is tracked or any
        // request is sent.
        if (busy) return@scopeNetLife
        LogUtils.dTag(tag, "请求配置数据开始...")
        AnalyticsHub.track(EventName.DRAMA_DATA) {
            putEventString(ParamKey.SOURCE, "config")
            putEventString(ParamKey.ACTION, "request")
        }

        // await suspends until the body is converted to a JSONObject. A failure throws, which
        // skips parseConfig and the success event.
        Get<JSONObject>("/gamebridge/video/app/strategy").await().let {
            LogUtils.dTag(tag, "请求配置数据成功")
            parseConfig(it)
            AnalyticsHub.track(EventName.DRAMA_DATA) {
                putEventString(ParamKey.SOURCE, "config")
                putEventString(ParamKey.ACTION, "response")
                putEventString(ParamKey.STATUS, "success")
            }
        }
    }.catch { e: Throwable ->
        onConfigError(e)
    }
        .finally {
            onConfigFinally(it)
        }

    /**
     * Only an HttpFailureException is logged and tracked as a failure event. Any error still posts
     * to pagedLoading and feedRefreshing, so observers of both get a value even when no data
     * arrived.
     */
    private fun onConfigError(throwable: Throwable) {
        if (throwable is HttpFailureException) {
            val msg = "request=${throwable.request} cause=${throwable.cause}"
            LogUtils.dTag(tag, "出现异常: $msg")
            AnalyticsHub.track(EventName.DRAMA_DATA) {
                putEventString(
                    ParamKey.SOURCE,
                    "config"
                )
                putEventString(ParamKey.ACTION, "response")
                putEventString(ParamKey.STATUS, "failure")
                putEventString(ParamKey.MESSAGE, msg)
            }
        }
        pagedLoading.postValue(PageResponse(LoadType.REFRESH, true))
        feedRefreshing.postValue(true)
    }

    private fun onConfigFinally(throwable: Throwable?) {
        if (throwable is HttpFailureException) {
            LogUtils.dTag(tag, "请求配置数据结束... 是否有异常：${throwable.message}")
        }
        LogUtils.dTag(tag, "请求配置数据结束... ")
        // Locks the same monitor as the check in requestConfig, since this here is the view model
        // itself.
        synchronized(this) {
            requesting = false
        }
    }

    /**
     * Cancels viewModelScope after the base cleanup, which also stops a requestHotRecommend that
     * is still running.
     */
    override fun onCleared() {
        super.onCleared()
        viewModelScope.cancel()
    }

    companion object
}
