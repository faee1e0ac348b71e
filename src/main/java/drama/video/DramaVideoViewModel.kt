package drama.video

import androidx.lifecycle.ViewModel
import androidx.lifecycle.zza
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
import com.fentalix.beetsshort.util.sp.SpManager2
import io.transfer.TransferMode
import kotlinx.coroutines.Dispatchers
import livedata.EventData
import livedata.MutableEventData
import org.json.JSONArray
import org.json.JSONObject
import scope.RequestScope

/**
 * 剧集视频视图模型
 */
open class DramaVideoViewModel : ViewModel(){
    protected val tag: String = "VideoViewModel"

    // 解析本地缓存的视频id，解析失败时返回空列表
    protected fun loadLocalVideoIds(): List<Long> {
        return kotlin.runCatching {
            val localVideoIds: JSONArray = JSONArray(SessionCounter.cachedIds())
            return@runCatching List(localVideoIds.length()) { index ->
                runCatching { localVideoIds.getLong(index) }.getOrNull()
            }.filterNotNull()
        }.getOrDefault(emptyList())
    }

    protected val cache: MutableMap<String, List<ShortVideo>> = mutableMapOf()

    fun requestRankHotVideo(
        pageIndex: Int = 1,
        pageSize: Int = 20
    ): RequestScope =
        requestVideos(pageIndex, pageSize, "drama_rank_hot", hotRankSuccess, hotRankError)

    private val hotRankError = MutableEventData<Any>()
    val hotRankErrorLive: EventData<Any> = hotRankError

    private val hotRankSuccess: MutableEventData<Any> = MutableEventData<Any>()
    val hotRankSuccessLive:  EventData<Any> = hotRankSuccess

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
    protected fun loadDramaList(dataKey: String, successLiveData: MutableEventData<Any>, errorLiveData: MutableEventData<Any>): RequestScope {
        return zza(Dispatchers.IO) {
            LogUtils.zzj(tag,"请求 $dataKey 数据开始...")
            if (cache.isNotEmpty()) {
                cache[dataKey]?.let {
                    successLiveData.value = it
                    return@zza
                }
            }
            val group_id: String? = SpManager2.get(dataKey)
            if (group_id.isNullOrBlank()) {
                successLiveData.value = emptyList<ShortVideo>()
                return@zza
            }
            AnalyticsHub.track(EventName.DRAMA_DATA) {
                this.putEventString(ParamKey.SOURCE, group_id)
                this.putEventString(ParamKey.ACTION, "request")
            }
            // 优先本地缓存
            val json = VideoStrategyRequest<JSONArray>(
                endPoint = "/gamebridge/video/strategy/video",
                errorFun = null
            ) {
                this.param("group_id", group_id)
                this.param("page_index", 1)
                this.param("page_size", 500)
                this.transferMode(TransferMode.READ_THEN_REQUEST)
            }.await()
            val all = parseVideos(json)
            LogUtils.zzj(tag, "请求 $dataKey 结果: ${json.length()}")
            successLiveData.value = all.toList()
            AnalyticsHub.track(EventName.DRAMA_DATA) {
                this.putEventString(ParamKey.SOURCE, group_id)
                this.putEventString(ParamKey.ACTION, "response")
                this.putEventString(ParamKey.STATUS, "success")
            }
        }.catch {
            val source = SpManager2.get(dataKey)
            // 如果请求出现异常，则记录错误信息
            if (it is HttpFailureException && !source.isNullOrBlank()) {
                LogUtils.zzj(tag, "请求 $dataKey 出现异常: request=${it.request} cause=${it.cause}")
                AnalyticsHub.track(EventName.DRAMA_DATA) {
                    this.putEventString(ParamKey.SOURCE, source)
                    this.putEventString(ParamKey.ACTION, "response")
                    this.putEventString(ParamKey.STATUS, "failure")
                    this.putEventString(ParamKey.MESSAGE, "request=${it.request} cause=${it.cause}")
                }
            }
            errorLiveData.value = true
        }.finally {
            LogUtils.zzj(tag,"请求 $dataKey 结束... 是否有异常：${it?.message}")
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
    protected fun loadAllDramas(page: Int, pageSize: Int, successLiveData: MutableEventData<Any>, errorLiveData: MutableEventData<Any>) = zza(Dispatchers.IO){
        LogUtils.zzj(tag,"请求全部剧集更多数据开始...index:${page}")
        val source: String? = SpManager2.get("drama_all")
        if (source.isNullOrBlank()) {
            // 如果没有source，直接返回空列表
            successLiveData.value = PageResponse(
                loadType = if (page > 1) LoadType.LOAD_MORE else LoadType.REFRESH,
                pageResult = PageResult(
                    hasMore = false,
                    jsonArray = emptyList()
                )
            )
            return@zza
        }
        AnalyticsHub.track(EventName.DRAMA_DATA) {
            this.putEventString(ParamKey.SOURCE, source)
            this.putEventString(ParamKey.ACTION, "request")
        }
        val json = VideoStrategyRequest<JSONArray>(
            endPoint = "/gamebridge/video/strategy/video",
            errorFun = null
        ) {
            this.param("group_id", source)
            this.param("page_index", page)
            this.param("page_size", pageSize)
            this.transferMode(TransferMode.READ_THEN_REQUEST)
        }.await()
        val all = parseVideos(json)
        LogUtils.zzj(tag, "请求全部剧集更多数据结果: ${all.size}")
        successLiveData.value = PageResponse(
            loadType = if (page > 1) LoadType.LOAD_MORE else LoadType.REFRESH,
            pageResult = PageResult(
                hasMore = all.size == pageSize,
                jsonArray = all
            )
        )
        AnalyticsHub.track(EventName.DRAMA_DATA) {
            this.putEventString(ParamKey.SOURCE, source)
            this.putEventString(ParamKey.ACTION, "response")
            this.putEventString(ParamKey.STATUS, "success")
        }
    }.catch {
        val source = SpManager2.get("drama_all")
        if(it is HttpFailureException && !source.isNullOrBlank()){
            LogUtils.zzj(tag, "请求全部剧集更多数据出现异常: request=${it.request} cause=${it.cause}")
            AnalyticsHub.track(EventName.DRAMA_DATA){
                this.putEventString(ParamKey.SOURCE, source)
                this.putEventString(ParamKey.ACTION, "response")
                this.putEventString(ParamKey.STATUS, "failure")
                this.putEventString(ParamKey.MESSAGE, "request=${it.request} cause=${it.cause}")
            }
        }
        errorLiveData.value = PageResponse(
            loadType = if (page > 1) LoadType.LOAD_MORE else LoadType.REFRESH,
            pageResult = true
        )
    }.finally {
        if (it is HttpFailureException) {
            LogUtils.zzj(tag, "请求全部剧集更多数据结束... 是否有异常：${it.message}")
        } else {
            LogUtils.zzj(tag, "请求全部剧集更多数据结束...")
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
        zza(Dispatchers.IO){
            LogUtils.zzj(tag,"请求 $key $pageIndex 数据开始...")
            if (cache.isNotEmpty()&&pageIndex ==1) {
                cache[key]?.let {
                    LogUtils.zzj(tag,"请求 $key ${pageIndex} 数据大小: ${it.size}")
                    success.value = PageResponse(
                        loadType = if (pageIndex > 1) LoadType.LOAD_MORE else LoadType.REFRESH,
                        pageResult = PageResult(
                            hasMore = it.size == pageSize,
                            jsonArray = it
                        )
                    )
                    return@zza
                }
            }
            val source: String? = SpManager2.get(key)
            if (source.isNullOrBlank()) {
                // 如果没有source，直接返回空列表
                success.value = PageResponse(
                    loadType = if (pageIndex > 1) LoadType.LOAD_MORE else LoadType.REFRESH,
                    pageResult = PageResult(
                        hasMore = false,
                        jsonArray = emptyList()
                    )
                )
                return@zza
            }
            AnalyticsHub.track(EventName.DRAMA_DATA) {
                this.putEventString(ParamKey.SOURCE, source)
                this.putEventString(ParamKey.ACTION, "request")
            }
            // 优先本地缓存
            val json = VideoStrategyRequest<JSONArray>(
                endPoint = "/gamebridge/video/strategy/video",
                errorFun = null
            ) {
                this.param("group_id", source)
                this.param("page_index", pageIndex)
                this.param("page_size", pageSize)
                this.transferMode(TransferMode.READ_THEN_REQUEST)
            }.await()
            val all = parseVideos(json)
            LogUtils.zzj(tag, "请求 $key 结果: ${all.size}")
            success.value = PageResponse(
                loadType = if (pageIndex > 1) LoadType.LOAD_MORE else LoadType.REFRESH,
                pageResult = PageResult(
                    hasMore = all.size == pageSize,
                    jsonArray = all
                )
            )
            AnalyticsHub.track(EventName.DRAMA_DATA) {
                this.putEventString(ParamKey.SOURCE, source)
                this.putEventString(ParamKey.ACTION, "response")
                this.putEventString(ParamKey.STATUS, "success")
            }
        }.catch {
            val source = SpManager2.get(key)
            // 如果请求出现异常，则记录错误信息
            if (it is HttpFailureException && !source.isNullOrBlank()) {
                LogUtils.zzj(tag, "请求 $key 出现异常: request=${it.request} cause=${it.cause}")
                AnalyticsHub.track(EventName.DRAMA_DATA) {
                    this.putEventString(ParamKey.SOURCE, source)
                    this.putEventString(ParamKey.ACTION, "response")
                    this.putEventString(ParamKey.STATUS, "failure")
                    this.putEventString(ParamKey.MESSAGE, "request=${it.request} cause=${it.cause}")
                }
            }
            error?.value = PageResponse(
                loadType = if (pageIndex > 1) LoadType.LOAD_MORE else LoadType.REFRESH,
                pageResult = true
            )
        }.finally {
            if (it is HttpFailureException) {
                LogUtils.zzj(tag, "请求 $key 结束... 是否有异常：${it.message}")
            } else {
                LogUtils.zzj(tag, "请求 $key 结束...")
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
        val drakTypeName = itemJSONObject.optString("lan", "")
        val drakType=drakTypeName.lowercase()
        return ShortVideo.convertFromJSON(drakType, itemJSONObject)
    }

}
