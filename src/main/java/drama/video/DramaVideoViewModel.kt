/*
 * Loads short-drama video lists over HTTP and hands them to observers through LiveData. Each
 * list's group id is read from SpManager under a string key. Every loader runs in a
 * view-model-bound network scope on the IO dispatcher and first checks the in-memory cache. If the
 * group id is blank it posts an empty result; otherwise it requests the strategy/video endpoint
 * and turns the JSON array into ShortVideo items through parseVideos and parseVideo. Results and
 * failures go out with postValue, and each network attempt is bracketed by DRAMA_DATA analytics
 * events for request and response. The paged loaders wrap their lists in PageResponse so observers
 * can tell a refresh from a load-more.
 */
package drama.video

import androidx.lifecycle.ViewModel
import androidx.lifecycle.scopeNetLife
import app.paging.LoadType
import app.paging.PageResponse
import app.paging.PageResult
import analytics.AnalyticsHub
import analytics.EventName
import analytics.ParamKey
import com.blankj.utilcode.util.LogUtils
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.drake.net.exception.HttpFailureException
import com.fentalix.beetsshort.util.sp.SessionCounter
import com.fentalix.beetsshort.util.sp.SpManager
import io.transfer.TransferMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import lifecycle.scope.PausableLifecycleScope
import androidx.lifecycle.LiveData as EventData
import androidx.lifecycle.MutableLiveData as MutableEventData
import org.json.JSONArray
import org.json.JSONObject
import com.drake.net.Get
import com.drake.net.scope.NetCoroutineScope as RequestScope

/**
 * 剧集视频视图模型
 */
open class DramaVideoViewModel : ViewModel(){
    /**
     * Log tag shared by every debug log call in this class, so one filter shows each request from
     * start to end.
     */
    protected val tag: String = "VideoViewModel"

    // 解析本地缓存的视频id，解析失败时返回空列表
    protected fun loadLocalVideoIds(): List<Long> {
        // There are two levels of failure handling. If the stored string is not a JSON array, the
        // outer runCatching yields an empty list. If a single entry cannot be read as a long, only
        // that entry is dropped; for example [3, "a", 5] yields [3, 5].
        return kotlin.runCatching {
            val localVideoIds: JSONArray = JSONArray(SessionCounter.getUserTagsList())
            return@runCatching List(localVideoIds.length()) { index ->
                runCatching { localVideoIds.getLong(index) }.getOrNull()
            }.filterNotNull()
        }.getOrDefault(emptyList())
    }

    /**
     * Lists keyed by the same strings used for SpManager lookups. When loadDramaList or
     * requestVideos finds an entry here, they post it instead of making a request, so whatever
     * fills this map decides what those loaders return without the network.
     */
    protected val cache: MutableMap<String, List<ShortVideo>> = mutableMapOf()

    // Runs block on the IO dispatcher in a scope that ends with this view model
    protected fun launchParallel(block: suspend CoroutineScope.() -> Unit) =
        PausableLifecycleScope(dispatcher = Dispatchers.IO).also { addCloseable(it) }.launch(block)

    /**
     * Loads the hot ranking under key "drama_rank_hot". Results and failures arrive only through
     * hotRankSuccessLive and hotRankErrorLive, which this view model owns, unlike the female, hot
     * and male loaders, where the caller passes the LiveData.
     */
    fun requestRankHotVideo(
        pageIndex: Int = 1,
        pageSize: Int = 20
    ): RequestScope =
        requestVideos(pageIndex, pageSize, "drama_rank_hot", hotRankSuccess, hotRankError)

    /**
     * The backing LiveData is private and typed Any so requestVideos can post a PageResponse into
     * it, while observers only get the read-only counterpart.
     */
    private val hotRankError = MutableEventData<Any>()
    val hotRankErrorLive: EventData<Any> = hotRankError

    private val hotRankSuccess: MutableEventData<Any> = MutableEventData<Any>()
    val hotRankSuccessLive:  EventData<Any> = hotRankSuccess

    /**
     * Same flow as requestRankHotVideo with key "drama_rank_new", reporting through
     * newRankSuccessLive and newRankErrorLive.
     */
    fun requestRankNewVideo(
        pageIndex: Int = 1,
        pageSize: Int = 20
    ): RequestScope =
        requestVideos(pageIndex, pageSize, "drama_rank_new", newRankSuccess, newRankError)

    private val newRankError = MutableEventData<Any>()
    val newRankErrorLive: EventData<Any> = newRankError

    private val newRankSuccess: MutableEventData<Any> = MutableEventData<Any>()
    val newRankSuccessLive:  EventData<Any> = newRankSuccess

    /**
     * 加载剧集列表
     *
     * @param dataKey 剧集key
     * @param successLiveData 剧集列表回调
     * @param errorLiveData 失败回调
     */
    protected fun loadDramaList(dataKey: String, successLiveData: MutableEventData<in List<ShortVideo>>, errorLiveData: MutableEventData<in Boolean>): RequestScope {
        // postValue is used throughout rather than setValue because this block runs on the IO
        // dispatcher, not the main thread.
        return scopeNetLife(Dispatchers.IO) {
            LogUtils.dTag(tag,"请求 $dataKey 数据开始...")
            // A cache hit posts the stored list and returns before the SpManager lookup, so no
            // analytics event or request happens.
            if (cache.isNotEmpty()) {
                cache[dataKey]?.let {
                    successLiveData.postValue(it)
                    return@scopeNetLife
                }
            }
            val group_id: String? = SpManager.getString(dataKey)
            // A missing or blank group id is not treated as an error: observers get an empty list
            // and errorLiveData is left untouched.
            if (group_id.isNullOrBlank()) {
                successLiveData.postValue(emptyList<ShortVideo>())
                return@scopeNetLife
            }
            AnalyticsHub.track(EventName.DRAMA_DATA) {
                this.putEventString(ParamKey.SOURCE, group_id)
                this.putEventString(ParamKey.ACTION, "request")
            }
            // 优先本地缓存
            val json = Get<JSONArray>("/gamebridge/video/strategy/video") {
                this.param("group_id", group_id)
                this.param("page_index", 1)
                this.param("page_size", 500)
                this.setCacheMode(TransferMode.READ_THEN_REQUEST)
            }.await()
            val all = parseVideos(json)
            // The logged count is the raw JSON array length, which can be larger than the size of
            // all when parseVideos skips entries.
            LogUtils.dTag(tag, "请求 $dataKey 结果: ${json.length()}")
            successLiveData.postValue(all.toList())
            AnalyticsHub.track(EventName.DRAMA_DATA) {
                this.putEventString(ParamKey.SOURCE, group_id)
                this.putEventString(ParamKey.ACTION, "response")
                this.putEventString(ParamKey.STATUS, "success")
            }
        }.catch {
            // The group id is read again because group_id from the main block is not in scope in
            // this lambda. A failure event is tracked only for an HttpFailureException with a
            // nonblank id, but errorLiveData gets true for any exception that reaches this block.
            val source = SpManager.getString(dataKey)
            // 如果请求出现异常，则记录错误信息
            if (it is HttpFailureException && !source.isNullOrBlank()) {
                LogUtils.dTag(tag, "请求 $dataKey 出现异常: request=${it.request} cause=${it.cause}")
                AnalyticsHub.track(EventName.DRAMA_DATA) {
                    this.putEventString(ParamKey.SOURCE, source)
                    this.putEventString(ParamKey.ACTION, "response")
                    this.putEventString(ParamKey.STATUS, "failure")
                    this.putEventString(ParamKey.MESSAGE, "request=${it.request} cause=${it.cause}")
                }
            }
            errorLiveData.postValue(true)
        }.finally {
            // it is the throwable that ended the block, or null on success, in which case the
            // message prints as null.
            LogUtils.dTag(tag,"请求 $dataKey 结束... 是否有异常：${it?.message}")
        }
    }

    /**
     * 加载全部剧集
     *
     * @param page 起始页码
     * @param pageSize 每页数量
     * @param successLiveData 剧集列表回调
     * @param errorLiveData 失败回调
     */
    protected fun loadAllDramas(page: Int, pageSize: Int, successLiveData: MutableEventData<in PageResponse>, errorLiveData: MutableEventData<in PageResponse>) = scopeNetLife(Dispatchers.IO){
        LogUtils.dTag(tag,"请求全部剧集更多数据开始...index:${page}")
        val source: String? = SpManager.getString("drama_all")
        if (source.isNullOrBlank()) {
            // 如果没有source，直接返回空列表
            successLiveData.postValue(PageResponse(
                type = if (page > 1) LoadType.LOAD_MORE else LoadType.REFRESH,
                result = PageResult(
                    hasMore = false,
                    list = emptyList()
                )
            ))
            return@scopeNetLife
        }
        AnalyticsHub.track(EventName.DRAMA_DATA) {
            this.putEventString(ParamKey.SOURCE, source)
            this.putEventString(ParamKey.ACTION, "request")
        }
        val json = Get<JSONArray>("/gamebridge/video/strategy/video") {
            this.param("group_id", source)
            this.param("page_index", page)
            this.param("page_size", pageSize)
            this.setCacheMode(TransferMode.READ_THEN_REQUEST)
        }.await()
        val all = parseVideos(json)
        LogUtils.dTag(tag, "请求全部剧集更多数据结果: ${all.size}")
        // Page 1 or lower maps to REFRESH and anything above to LOAD_MORE. hasMore treats a full
        // page as a sign that more may follow: with pageSize 20, 20 parsed items give true and 13
        // give false. A full server page with one skipped entry also reads as the last page.
        successLiveData.postValue(PageResponse(
            type = if (page > 1) LoadType.LOAD_MORE else LoadType.REFRESH,
            result = PageResult(
                hasMore = all.size == pageSize,
                list = all
            )
        ))
        AnalyticsHub.track(EventName.DRAMA_DATA) {
            this.putEventString(ParamKey.SOURCE, source)
            this.putEventString(ParamKey.ACTION, "response")
            this.putEventString(ParamKey.STATUS, "success")
        }
    }.catch {
        val source = SpManager.getString("drama_all")
        if(it is HttpFailureException && !source.isNullOrBlank()){
            LogUtils.dTag(tag, "请求全部剧集更多数据出现异常: request=${it.request} cause=${it.cause}")
            AnalyticsHub.track(EventName.DRAMA_DATA){
                this.putEventString(ParamKey.SOURCE, source)
                this.putEventString(ParamKey.ACTION, "response")
                this.putEventString(ParamKey.STATUS, "failure")
                this.putEventString(ParamKey.MESSAGE, "request=${it.request} cause=${it.cause}")
            }
        }
        // The error payload keeps the same REFRESH or LOAD_MORE type as the success path, with
        // result true, so the observer knows which kind of load failed.
        errorLiveData.postValue(PageResponse(
            type = if (page > 1) LoadType.LOAD_MORE else LoadType.REFRESH,
            result = true
        ))
    }.finally {
        // Only an HttpFailureException message is logged here; any other throwable, and success,
        // log the plain end line.
        if (it is HttpFailureException) {
            LogUtils.dTag(tag, "请求全部剧集更多数据结束... 是否有异常：${it.message}")
        } else {
            LogUtils.dTag(tag, "请求全部剧集更多数据结束...")
        }
    }

    /**
     * 分页加载指定key的剧集
     */
    private fun requestVideos(
        pageIndex: Int,
        pageSize: Int,
        key: String,
        success: MutableEventData<Any>,
        error: MutableEventData<Any>?
    ): RequestScope =
        scopeNetLife(Dispatchers.IO){
            // Shared engine for the ranking, female, hot and male loaders. key selects both the
            // cache entry and the SpManager group id, and the same four steps as loadAllDramas
            // follow: log, check the source, request, post.
            LogUtils.dTag(tag,"请求 $key $pageIndex 数据开始...")
            // The cache is consulted only for the first page, so pageIndex 2 and later always go
            // through SpManager and the network.
            if (cache.isNotEmpty()&&pageIndex ==1) {
                cache[key]?.let {
                    LogUtils.dTag(tag,"请求 $key ${pageIndex} 数据大小: ${it.size}")
                    // For a cached list, hasMore compares its size with pageSize. A cached list of
                    // 20 with pageSize 20 reports more pages, and page 2 is then fetched from the
                    // network.
                    success.postValue(PageResponse(
                        type = if (pageIndex > 1) LoadType.LOAD_MORE else LoadType.REFRESH,
                        result = PageResult(
                            hasMore = it.size == pageSize,
                            list = it
                        )
                    ))
                    return@scopeNetLife
                }
            }
            val source: String? = SpManager.getString(key)
            if (source.isNullOrBlank()) {
                // 如果没有source，直接返回空列表
                success.postValue(PageResponse(
                    type = if (pageIndex > 1) LoadType.LOAD_MORE else LoadType.REFRESH,
                    result = PageResult(
                        hasMore = false,
                        list = emptyList()
                    )
                ))
                return@scopeNetLife
            }
            AnalyticsHub.track(EventName.DRAMA_DATA) {
                this.putEventString(ParamKey.SOURCE, source)
                this.putEventString(ParamKey.ACTION, "request")
            }
            // 优先本地缓存
            val json = Get<JSONArray>("/gamebridge/video/strategy/video") {
                this.param("group_id", source)
                this.param("page_index", pageIndex)
                this.param("page_size", pageSize)
                this.setCacheMode(TransferMode.READ_THEN_REQUEST)
            }.await()
            val all = parseVideos(json)
            LogUtils.dTag(tag, "请求 $key 结果: ${all.size}")
            success.postValue(PageResponse(
                type = if (pageIndex > 1) LoadType.LOAD_MORE else LoadType.REFRESH,
                result = PageResult(
                    hasMore = all.size == pageSize,
                    list = all
                )
            ))
            AnalyticsHub.track(EventName.DRAMA_DATA) {
                this.putEventString(ParamKey.SOURCE, source)
                this.putEventString(ParamKey.ACTION, "response")
                this.putEventString(ParamKey.STATUS, "success")
            }
        }.catch {
            // Same failure rules as loadDramaList, except that error is nullable. Callers that
            // pass null get only the log and analytics event, and no observer hears about the
            // failure.
            val source = SpManager.getString(key)
            // 如果请求出现异常，则记录错误信息
            if (it is HttpFailureException && !source.isNullOrBlank()) {
                LogUtils.dTag(tag, "请求 $key 出现异常: request=${it.request} cause=${it.cause}")
                AnalyticsHub.track(EventName.DRAMA_DATA) {
                    this.putEventString(ParamKey.SOURCE, source)
                    this.putEventString(ParamKey.ACTION, "response")
                    this.putEventString(ParamKey.STATUS, "failure")
                    this.putEventString(ParamKey.MESSAGE, "request=${it.request} cause=${it.cause}")
                }
            }
            error?.postValue(PageResponse(
                type = if (pageIndex > 1) LoadType.LOAD_MORE else LoadType.REFRESH,
                result = true
            ))
        }.finally {
            if (it is HttpFailureException) {
                LogUtils.dTag(tag, "请求 $key 结束... 是否有异常：${it.message}")
            } else {
                LogUtils.dTag(tag, "请求 $key 结束...")
            }
        }

    /**
     * 加载女频剧集
     *
     * @param pageIndex 页码
     * @param pageSize 每页数量
     * @param successLiveData 女频剧集回调
     * @return 加载剧集列表的作用域
     */
    fun requestFemaleVideo(
        successLiveData: MutableEventData<Any>,
        error: MutableEventData<Any>? = null,
        pageIndex: Int = 1,
        pageSize: Int = 20
    ): RequestScope =
        requestVideos(pageIndex, pageSize, "drama_female", successLiveData, error)

    /**
     * 加载热剧集
     *
     * @param pageIndex 页码
     * @param pageSize 每页数量
     * @param successLiveData 热剧集回调
     * @return 加载剧集列表的作用域
     */
    fun requestHotVideo(
        successLiveData: MutableEventData<Any>,
        error: MutableEventData<Any>? = null,
        pageIndex: Int = 1,
        pageSize: Int = 20
    ): RequestScope =
        requestVideos(pageIndex, pageSize, "drama_hot", successLiveData,error)

    /**
     * 加载男频剧集
     *
     * @param pageIndex 页码
     * @param pageSize 每页数量
     * @param successLiveData 男频剧集回调
     * @return 加载剧集列表的作用域
     */
    fun requestMaleVideo(
        successLiveData: MutableEventData<Any>,
        error: MutableEventData<Any>? = null,
        pageIndex: Int = 1,
        pageSize: Int = 20
    ): RequestScope =
        requestVideos(pageIndex, pageSize, "drama_male", successLiveData,error)

    /**
     * 将JSON数组转换为ShortVideo列表
     *
     * @param jsonArray JSON数组
     * @return ShortVideo列表
     */
    protected fun parseVideos(jsonArray: JSONArray): List<ShortVideo> {
        // Entries that are not JSON objects, and objects that parseVideo turns into null, are
        // skipped without error. The result keeps the array order but may be shorter than the
        // array.
        val r = mutableListOf<ShortVideo>()
        for (i in 0 until jsonArray.length()) {
            jsonArray.optJSONObject(i)?.let {  video ->
                parseVideo(video)?.let {
                    r += it
                }
            }
        }
        return r
    }

    /**
     * 将JSON对象转换为ShortVideo
     *
     * @param itemJSONObject JSON对象
     * @return ShortVideo
     */
    protected fun parseVideo(itemJSONObject: JSONObject): ShortVideo? {
        // A missing "lan" field becomes the empty string. Its lowercase form is passed with the
        // whole object to ShortVideo.convertFromJSON, and a null result from that call is dropped
        // by parseVideos.
        val drakTypeName = itemJSONObject.optString("lan", "")
        val drakType=drakTypeName.lowercase()
        return ShortVideo.convertFromJSON(drakType, itemJSONObject)
    }

}
