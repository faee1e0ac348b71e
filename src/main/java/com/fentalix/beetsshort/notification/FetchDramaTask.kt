/*
 * Fetches dramas for the stored language group on a background thread, parses and shuffles them,
 * and keeps at most 20. On success it adds them to NotificationHelper's shared cache, shows one
 * notification right away and schedules the periodic notifier.
 */
package com.fentalix.beetsshort.notification

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.drake.net.Net
import com.drake.net.NetConfig
import com.drake.net.exception.ConvertException
import com.drake.net.exception.NetException
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.fentalix.beetsshort.util.sp.SpManager
import io.transfer.TransferMode
import org.json.JSONArray
import java.util.concurrent.CancellationException
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

class FetchDramaTask : ThreadUtils.SimpleTask<List<ShortVideo>>() {

    @OptIn(ExperimentalStdlibApi::class)
    override fun doInBackground(): List<ShortVideo> {
        LogUtils.dTag("NotificationHelper", "开始请求通知剧集数据")
        // A blank group skips the request, and the empty result makes cacheVideos do nothing.
        val languageGroup = SpManager.getString("drama_all")
        if (languageGroup.isBlank()) {
            return emptyList()
        }

        return Net.get(
            "/gamebridge/video/strategy/video"
        ) {
            param("group_id", languageGroup)
            param("page_index", 1)
            param("page_size", 100)
            setCacheMode(TransferMode.READ_THEN_REQUEST)
        }.let {
            val okRequest = it.buildRequest()
            // The call runs synchronously through the Firebase Performance wrapper on this
            // background thread, so the raw response is converted by hand below.
            val response = FirebasePerfOkHttpClient.execute(NetConfig.okHttpClient.newCall(okRequest))
            try {
                // Cancellation and network errors pass through unchanged; any other converter
                // failure is wrapped in ConvertException with the response attached.
                NetConfig.converter.onConvert(typeOf<JSONArray>().javaType, response) as JSONArray
            } catch (e: CancellationException) {
                throw e
            } catch (e: NetException) {
                throw e
            } catch (e: Throwable) {
                throw ConvertException(response, "An unexpected error occurred in the converter", e)
            }
        }.let {
            // Example: 100 parsed dramas are shuffled and the first 20 kept; 8 dramas come back as
            // all 8 in random order.
            NotificationHelper.parseVideoList(it)
        }.shuffled().take(20)
    }

    override fun onSuccess(result: List<ShortVideo>?) {
        cacheVideos(result)
    }

    /**
     * A null or empty list leaves the cache and scheduling untouched; otherwise the immediate
     * notification removes one entry, so 20 fetched leaves 19 for the worker.
     */
    fun cacheVideos(list: List<ShortVideo>?) {
        list?.let {
            if (it.isNotEmpty()) {
                NotificationHelper.cachedVideos.addAll(it)
                NotificationHelper.showRandomVideoNotification()
                NotificationHelper.scheduleNotificationWork()
            }
        }

    }

}
