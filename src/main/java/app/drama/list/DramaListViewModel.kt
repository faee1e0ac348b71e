/*
 * Loads drama lists from one video endpoint and publishes them as PageResponse values through
 * BridgeLiveData. searchDrama sends the keyword with the group id stored under "drama_all". When
 * the keyword is empty or the search returns nothing, it falls back to loadRecommend.
 * loadRecommend picks a group key from the locally stored genre codes and hands it to
 * requestDramas, which builds a headed list and remembers it in pageCache. Each request and
 * response is reported to AnalyticsHub, and failures post an empty or error page so observers
 * still receive a value.
 */
package app.drama.list

import analytics.AnalyticsHub
import analytics.EventName
import analytics.ParamKey
import app.livedata.bridge.BridgeLiveData
import app.livedata.bridge.BridgeLiveDataBase
import app.model.EnabledState
import app.model.GenreType
import app.model.TypeOption
import app.paging.LoadType
import app.paging.PageResponse
import app.paging.PageResult
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.drake.net.Get
import com.drake.net.exception.HttpFailureException
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.util.sp.SpManager
import drama.video.DramaVideoViewModel
import io.transfer.TransferMode
import kotlinx.coroutines.launch
import org.json.JSONArray

open class DramaListViewModel : DramaVideoViewModel() {
    private fun logi(msg: String) = LogUtils.iTag(tag, msg)

    private fun Int.string() = StringUtils.getString(this)

    /** 请求关键词, 如果不为空表示搜索结果展示，否则展示默认热播 */
    var keyword = ""
        private set

    /**
     * Read-only view of listState; in the code here only searchDrama's exception handler posts to
     * it, with the error flag set.
     */
    val listStateView: BridgeLiveDataBase get() = listState
    private val listState = BridgeLiveData()

    /** 请求数据缓存 */
    private val pageCache = mutableMapOf<String, PageResponse>()

    /**
     * Read-only view of hotListState, which receives the search pages, the recommendation lists,
     * the cache hits and the empty fallbacks.
     */
    val hotListStateView: BridgeLiveDataBase get() = hotListState
    private val hotListState = BridgeLiveData()


    private fun requestDramas(
        keyword: String?,
        tag: String,
        state: BridgeLiveData,
        page: Int = 1,
        size: Int = 20
    ) = launchParallel {
        logi("请求搜索 $keyword $tag 数据开始...")
        // Example: keyword null or "" with tag "drama_hot" gives key "drama_hot_null", while a
        // non-empty keyword gives "drama_hot". Hot and fallback lists therefore use separate
        // entries, and loadHotDrama shares its entry with an empty search.
        val cacheTag = if (keyword.isNullOrEmpty()) "${tag}_${null}" else tag
        // On a hit, a copy of the stored response goes to hotListState, and both the network call
        // and analytics are skipped.
        pageCache[cacheTag]?.let {
            logi("返回缓存数据 $cacheTag ...")
            hotListState.postValue(it.copy())
            return@launchParallel
        }
        val id = SpManager.getString(tag)
        // Without a stored group id the request ends here and nothing is posted to state.
        if (id.isNullOrBlank()) return@launchParallel

        AnalyticsHub.track(EventName.DRAMA_DATA) {
            putEventString(ParamKey.SOURCE, id)
            putEventString(ParamKey.ACTION, "request")
        }

        val data = Get<JSONArray>("/gamebridge/video/strategy/video") {
            param("group_id", id)
            param("page_index", page)
            param("page_size", size)
            setCacheMode(TransferMode.READ_THEN_REQUEST)
        }.await()
        val list = parseVideos(data)
        // An empty page is posted but not cached, so the next call for this key requests again.
        if (data.length() == 0) {
            AnalyticsHub.track(EventName.DRAMA_DATA) {
                putEventString(ParamKey.SOURCE, id)
                putEventString(ParamKey.ACTION, "response")
                putEventString(ParamKey.STATUS, "success")
            }
            state.postValue(PageResponse(LoadType.REFRESH, PageResult(false, listOf())))
            return@launchParallel
        }

        logi("请求附加数据  $tag 结果: ${data.length()}")
        val content = mutableListOf<Any>()
        // Search fallbacks get an EnabledState item and the you_may_like heading. The plain hot
        // list gets only the trending_search heading.
        if (!keyword.isNullOrEmpty()) {
            // 如果为空说明不是搜索不显示
            content.add(EnabledState())
            content.add(TypeOption(R.string.you_may_like.string()))
        } else {
            content.add(TypeOption(R.string.trending_search.string()))
        }
        content.addAll(list)
        // hasMore is always false here, so these lists are single-page.
        val response = PageResponse(LoadType.REFRESH, PageResult(false, content))
        // 缓存数据
        logi("缓存 $cacheTag 数据")
        // Only non-empty responses reach the cache, and cached entries never expire within this
        // ViewModel.
        pageCache[cacheTag] = response
        state.postValue(response)

        AnalyticsHub.track(EventName.DRAMA_DATA) {
            putEventString(ParamKey.SOURCE, id)
            putEventString(ParamKey.ACTION, "response")
            putEventString(ParamKey.STATUS, "success")
        }
    }.setExceptionHandler { e ->
        val id = SpManager.getString(tag)
        // Failure analytics are sent only for HTTP failures when a group id exists. Any other
        // exception still posts the empty page below.
        if (e is HttpFailureException && !id.isNullOrBlank()) {
            logi("请求搜索热门出现异常: request=${e.request} cause=${e.cause}")
            AnalyticsHub.track(EventName.DRAMA_DATA) {
                putEventString(ParamKey.SOURCE, id)
                putEventString(ParamKey.ACTION, "response")
                putEventString(ParamKey.STATUS, "failure")
                putEventString(ParamKey.MESSAGE, "request=${e.request} cause=${e.cause}")
            }
        }
        state.postValue(PageResponse(LoadType.REFRESH, PageResult(false, listOf())))
    }.setCompletionHandler { e ->
        if (e is HttpFailureException) {
            logi("请求搜索热门结束... 是否有异常：${e.message}")
        } else {
            logi("请求搜索热门结束...")
        }
    }

    /** 加载推荐数据 */
    private fun loadRecommend(keyword: String?) {
        // Examples: codes {FEMALE} give "drama_female" and {MALE} give "drama_male". {FEMALE,
        // MALE}, any set containing OTHER, an empty set, or no match all give "drama_hot".
        val ids = loadLocalVideoIds()
        if (ids.contains(GenreType.OTHER.code) || ids.isEmpty() || ids.containsAll(
                listOf(
                    GenreType.FEMALE.code, GenreType.MALE.code
                )
            )
        ) {
            requestDramas(keyword, "drama_hot", hotListState)
        } else if (ids.contains(GenreType.FEMALE.code)) {
            requestDramas(keyword, "drama_female", hotListState)
        } else if (ids.contains(GenreType.MALE.code)) {
            requestDramas(keyword, "drama_male", hotListState)
        } else {
            requestDramas(keyword, "drama_hot", hotListState)
        }
    }

    /**
     * 搜索关键词
     * @param search 关键词
     */
    fun searchDrama(search: String, page: Int = 1, size: Int = 20) = launchParallel {
        logi("搜索数据开始... ")
        // keyword is updated before any request, so it holds the latest search even while an
        // earlier one is still running.
        this@DramaListViewModel.keyword = search
        if (this@DramaListViewModel.keyword.isEmpty()) {
            // An empty search shows recommendations instead; the "" keyword selects the
            // trending_search heading and the "_null" cache key.
            loadRecommend(search)
            return@launchParallel
        }

        val id = SpManager.getString("drama_all")
        if (id.isNullOrBlank()) {
            // Page 1 counts as REFRESH; page 2 or later counts as LOAD_MORE, so the adapter
            // appends instead of replacing.
            val loadType = if (page > 1) LoadType.LOAD_MORE else LoadType.REFRESH
            hotListState.postValue(PageResponse(loadType, PageResult(false, listOf())))
            return@launchParallel
        }

        AnalyticsHub.track(EventName.DRAMA_DATA) {
            putEventString(ParamKey.SOURCE, id)
            putEventString(ParamKey.ACTION, "request")
        }

        val data = Get<JSONArray>("/gamebridge/video/strategy/video") {
            setCacheMode(TransferMode.READ_THEN_REQUEST)
            param("group_id", id)
            param("page_index", page)
            param("page_size", size)
            param("keyword", search)
        }.await()
        val list = parseVideos(data)
        // With no matches, recommendations are loaded with the non-empty search. That gives them
        // the you_may_like heading and the plain tag as cache key.
        if (list.isEmpty()) {
            AnalyticsHub.track(EventName.SEARCH_RESULT) {
                putEventString(ParamKey.KEY, search)
                putEventString(ParamKey.RESULT, "no_result")
            }
            loadRecommend(search)
        } else {
            AnalyticsHub.track(EventName.SEARCH_RESULT) {
                putEventString(ParamKey.KEY, search)
                putEventString(ParamKey.RESULT, "list_show")
            }
            logi("请求搜索结果：${list.size}")
            val loadType = if (page > 1) LoadType.LOAD_MORE else LoadType.REFRESH
            // Example: with size 20, a page of 20 items gives hasMore true, and a page of 13 gives
            // false.
            val hasMore = list.size == size

            // Later pages are appended as-is; only the first page is prefixed with the result
            // heading.
            if (loadType == LoadType.LOAD_MORE) {
                hotListState.postValue(PageResponse(loadType, PageResult(hasMore, list)))
            } else {
                val content = mutableListOf<Any>()
                content.add(TypeOption(R.string.result.string()))
                content.addAll(list)
                hotListState.postValue(PageResponse(loadType, PageResult(hasMore, content)))
            }
        }

        AnalyticsHub.track(EventName.DRAMA_DATA) {
            putEventString(ParamKey.SOURCE, id)
            putEventString(ParamKey.ACTION, "response")
            putEventString(ParamKey.STATUS, "success")
        }
    }.setExceptionHandler { e ->
        val id = SpManager.getString("drama_all")
        if (e is HttpFailureException && !id.isNullOrBlank()) {
            logi("搜索出现异常: request=${e.request} cause=${e.cause}")
            AnalyticsHub.track(EventName.DRAMA_DATA) {
                putEventString(ParamKey.SOURCE, id)
                putEventString(ParamKey.ACTION, "response")
                putEventString(ParamKey.STATUS, "failure")
                putEventString(ParamKey.MESSAGE, "request=${e.request} cause=${e.cause}")
            }
        }
        // Errors go to listState as a PageResponse with the error flag, keeping REFRESH or
        // LOAD_MORE according to page.
        listState.postValue(PageResponse(if (page > 1) LoadType.LOAD_MORE else LoadType.REFRESH, true))
    }.setCompletionHandler { e ->
        if (e is HttpFailureException) {
            logi("搜索数据结束... 是否有异常：${e.message}")
        }
        logi("搜索数据结束... ")
    }

    /** 加载热播 */
    fun loadHotDrama() = viewModelScope.launch {
        // A null keyword makes requestDramas use the "drama_hot_null" cache key and the
        // trending_search heading.
        requestDramas(null, "drama_hot", hotListState)
    }
}
