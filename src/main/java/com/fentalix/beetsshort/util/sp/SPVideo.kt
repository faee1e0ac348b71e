/*
 * Caches short-drama details for push notifications and picks which one a push shows. Each
 * ShortPlayInfo is stored as Gson JSON under "app_video_detail_" plus its playId. The ids form an
 * ordered JSON list in the same "sp_video_data" file. getPushItem walks that list in rotation,
 * using a stored show index that it advances on every call. It falls back to a default item built
 * from string resources when the list is empty or an entry is not found.
 */
package com.fentalix.beetsshort.util.sp

import android.content.Context
import android.content.SharedPreferences
import app.util.AppLogger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fentalix.beetsshort.AppApplication
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.model.PushItem
import com.fentalix.beetsshort.model.ShortPlayInfo

object SPVideo {
    /**
     * Opened from AppApplication when the object loads; the context arguments are used only to
     * reopen it if it is null.
     */
    private var prefs: SharedPreferences? = AppApplication.getInstance()
        .getSharedPreferences("sp_video_data", 0)

    private fun getDefaultPushItem(): PushItem {
        val app = AppApplication.getInstance()
        return PushItem(
            "",
            app.getString(R.string.default_push_title),
            app.getString(R.string.default_push_desc),
            101026L,
            app.getString(R.string.default_push_image),
            "",
            0
        )
    }

    private fun getVideoDetail(context: Context, seriesId: Long): ShortPlayInfo? {
        if (prefs == null) {
            prefs = context.getSharedPreferences("sp_video_data", 0)
        }
        val listJson = prefs?.getString("app_video_detail_$seriesId", "") ?: ""
        if (listJson.isEmpty()) {
            return null
        }
        return Gson().fromJson(listJson, ShortPlayInfo::class.java)
    }

    private fun getVideoDataIdList(context: Context): List<Long> {
        if (prefs == null) {
            prefs = context.getSharedPreferences("sp_video_data", 0)
        }
        val listJson = prefs?.getString("app_video_detail_id_list", "") ?: ""
        if (listJson.isEmpty()) {
            return emptyList()
        }
        // The TypeToken keeps the generic element type, so ids come back as Long values instead of
        // Gson's default Double.
        return Gson().fromJson(listJson, object : TypeToken<List<Long>>() {}.type)
    }

    /** Saves the drama a push may show: its entry, and its id once in the id list. */
    fun saveVideoDetail(context: Context, info: ShortPlayInfo) {
        val idList = getVideoDataIdList(context)
        // Both keys go through one editor, so the entry and the id list are written together. A
        // known id keeps its place in the list, and a new one is appended at the end.
        prefs?.edit()?.putString("app_video_detail_${info.playId}", Gson().toJson(info))
            ?.putString("app_video_detail_id_list", Gson().toJson(if (info.playId in idList) idList else idList + info.playId))?.apply()
    }

    private fun saveShowIndex(context: Context, index: Int) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("sp_video_data", 0)
        }
        prefs?.edit()?.putInt("app_video_detail_id_list_show_index", index)?.apply()
    }

    fun getPushItem(context: Context, string: String, index: Int): PushItem {
        val seriesIdList = getVideoDataIdList(context)
        AppLogger.logShortVideo("推送的_idListSize=${seriesIdList.size}")
        if (seriesIdList.isEmpty()) {
            return getDefaultPushItem()
        }
        // A negative index means continuing from the stored rotation position.
        var index = when {
            index >= 0 -> index
            else -> getShowIndex(context)
        }
        AppLogger.logShortVideo("推送的index=$index" + "_idListSize=${seriesIdList.size}_${string}")
        if (string == "epNotification") {
            //(0->1)
            index++
        }
        // Wraps to 0 rather than taking a modulo. With 3 ids, a stored index of 2 under
        // "epNotification" becomes 3 and then 0, so id[0] is shown.
        if (index >= seriesIdList.size) {
            index = 0
        }
        // Stores the next position before the lookup, so the rotation advances even when the entry
        // is missing and the default item is returned.
        saveShowIndex(context, index + 1)
        val videoDetail = getVideoDetail(context, seriesIdList[index])
        if (videoDetail == null) {
            return getDefaultPushItem()
        }
        return PushItem(
            "",
            videoDetail.title,
            videoDetail.desc,
            videoDetail.playId,
            videoDetail.imageUrl,
            videoDetail.videoId,
            videoDetail.episodeIndex
        )
    }

    fun getShowIndex(context: Context): Int {
        if (prefs == null) {
            prefs = context.getSharedPreferences("sp_video_data", 0)
        }
        return prefs?.getInt("app_video_detail_id_list_show_index", 0) ?: 0
    }
}
