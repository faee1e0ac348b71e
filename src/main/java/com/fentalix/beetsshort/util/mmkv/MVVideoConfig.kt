/*
 * Stores playback state for short videos in an MMKV store named "video_play_config". This covers
 * cached ShortVideo objects, per-video episode positions and free-episode limits, unlock and
 * interstitial settings, and ordered URL lists for play history and follows. getVideoData migrates
 * entries saved as ShortPlay into ShortVideo on first read, converting them through a JSON object
 * built by toJson2. The two URL lists are stored as Gson JSON strings and are rewritten whole on
 * every update.
 */
package com.fentalix.beetsshort.util.mmkv

import com.bytedance.sdk.shortplay.api.ShortPlay
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object MVVideoConfig {
    /**
     * Returns the object itself, for callers that use an instance-style accessor.
     */
    val instance get() = this

    private val mmkv: MMKV get() = MMKV.mmkvWithID("video_play_config")

    /**
     * A ClassCastException means the entry was saved as ShortPlay. The catch re-reads it as
     * ShortPlay, converts it to ShortVideo and saves the result, so later reads take the direct
     * path. It returns null when the key holds neither type.
     */
    fun getVideoData(videoId: Long): ShortVideo? {
        return try {
            mmkv.decodeParcelable("mv_video_data_$videoId", ShortVideo::class.java) as ShortVideo?
        } catch (e: ClassCastException) {
            var shortVideo: ShortVideo? = null
            val shortPlay = mmkv.decodeParcelable("mv_video_data_$videoId", ShortPlay::class.java)
            if (null != shortPlay) {
                // The old entry is removed before conversion, so if toJson2 or convertFromJSON
                // returns null, the data is gone and null is returned.
                mmkv.remove("mv_video_data_$videoId")
                val json = toJson2(shortPlay)
                if (null != json) {
                    shortVideo = ShortVideo.convertFromJSON(shortPlay.language, json)
                    if (null != shortVideo) {
                        // Saved under the converted video's own id.
                        saveVideoData(shortVideo)
                    }
                }
                return shortVideo
            }
            shortVideo
        }
    }

    fun saveVideoData(shortPlay: ShortVideo) {
        mmkv.encode("mv_video_data_${shortPlay.id}", shortPlay)
    }

    /**
     * Copies ShortPlay fields into the JSON shape passed to ShortVideo.convertFromJSON. Categories
     * become an array of id/name objects, and collection counts are wrapped in nested objects. Any
     * JSONException yields null.
     */
    private fun toJson2(play: ShortPlay): JSONObject? {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("name", play.title)
            jsonObject.put("summary", play.desc)
            jsonObject.put("cover_image", play.coverImage)

            jsonObject.put("video_id", play.id)
            jsonObject.put("episode_size", play.total)
            jsonObject.put("status", play.progressState)
            jsonObject.put("lan", play.language)

            // 转换categories列表
            val categoriesArray = JSONArray()
            for (category in play.categories) {
                val categoryObj = JSONObject()
                categoryObj.put("id", category.id)
                categoryObj.put("name", category.name)
                categoriesArray.put(categoryObj)
            }
            jsonObject.put("category", categoriesArray)

            // 转换total_collect_info
            val totalCollectInfo = JSONObject()
            totalCollectInfo.put("count", play.totalCollectCount)
            jsonObject.put("total_collect_info", totalCollectInfo)

            // 转换user_collect_info
            val userCollectInfo = JSONObject()
            // isCollected is stored as a count: true becomes 1 and false becomes 0.
            userCollectInfo.put("count", if (play.isCollected) 1 else 0)
            jsonObject.put("user_collect_info", userCollectInfo)

            return jsonObject
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }
    }

    fun getCurrentPlayIndex(videoId: Long): Int {
        // Defaults to episode 1 for a video with no saved position.
        return mmkv.decodeInt("mv_video_current_play_index_$videoId", 1)
    }

    fun setCurrentPlayIndex(videoId: Long, episodeIndex: Int) {
        mmkv.encode("mv_video_current_play_index_$videoId", episodeIndex)
    }

    fun getFreeEpIndex(videoId: Long): Int {
        // The fallback is read from freeEpCount at call time. With the default of 5, an unset
        // video returns 5, and changing freeEpCount changes the result for every video that was
        // never set.
        return mmkv.decodeInt("mv_video_free_ep_index_$videoId", freeEpCount)
    }

    fun setFreeEpIndex(videoId: Long, episodeIndex: Int) {
        mmkv.encode("mv_video_free_ep_index_$videoId", episodeIndex)
    }

    // 前5集免费视频配置
    var freeEpCount: Int
        get() = mmkv.decodeInt("sp_video_config_ep_free", 5)
        set(value) {
            mmkv.encode("sp_video_config_ep_free", value)
        }

    var splashWaitAdTime: Int
        get() = mmkv.decodeInt("sp_video_config_splashWaitAdTime", 10)
        set(value) {
            mmkv.encode("sp_video_config_splashWaitAdTime", value)
        }

    // 短剧金币价格
    val unlockCostCoins: Int
        get() = mmkv.decodeInt("sp_video_config_un_lock_cost_coins", 20)

    var adUnlockEpCount: Int // 默认2
        get() = mmkv.decodeInt("sp_video_config_ad_unlock_ep_count", 2)
        set(value) {
            mmkv.encode("sp_video_config_ad_unlock_ep_count", value)
        }

    // 是否自动解锁
    var isAutoUnlockEp: Boolean // 默认是自动解锁
        get() = mmkv.decodeBool("sp_auto_unlock_ep", true)
        set(value) {
            mmkv.encode("sp_auto_unlock_ep", value)
        }

    // 插屏广告最近一次展示时间
    var interstitialIntervalLastShowTime: Long
        get() = mmkv.decodeLong("mv_interstitialIntervalLastShowTime", 0)
        set(value) {
            mmkv.encode("mv_interstitialIntervalLastShowTime", value)
        }

    // 插屏广告间隔时间
    var interstitialTimeInterval: Long
        get() = mmkv.decodeLong("mv_interstitialTimeInterval", 120)
        set(value) {
            mmkv.encode("mv_interstitialTimeInterval", value)
        }

    /**
     * Returns an empty list when the key is missing, holds an empty string, or holds JSON that
     * Gson cannot parse.
     */
    val playUrlList: List<String>
        get() {
            var list: List<String>
            var videoSet: String? = mmkv.decodeString("play_url_list")
            if (videoSet == null) {
                videoSet = ""
            }
            if (videoSet.isEmpty()) {
                list = emptyList()
            } else {
                try {
                    list = Gson().fromJson<List<String>>(
                        videoSet,
                        object : TypeToken<List<String>>() {}.type
                    )
                } catch (e: Exception) {
                    list = emptyList()
                }
            }
            return list
        }

    val followUrlList: List<String>
        get() {
            var str: String? = mmkv.decodeString("follow_url_list")
            if (str == null) {
                str = ""
            }
            if (str.isEmpty()) {
                return emptyList()
            }
            try {
                return Gson().fromJson<List<String>>(
                    str,
                    object : TypeToken<List<String>>() {}.type
                )
            } catch (e: Exception) {
                return emptyList()
            }
        }

    /**
     * Action 1 moves the URL to the front, removing earlier copies first. Any other action only
     * removes it. For example, with [a, b], following b gives [b, a], and then unfollowing a gives
     * [b].
     */
    fun updateFollowUrlList(videoUrl: String, action: Int) {
        val mutableList = followUrlList.toMutableList()
        if (action == 1) { // 关注
            mutableList.removeAll { it == videoUrl }
            mutableList.add(0, videoUrl)
            mmkv.encode("follow_url_list", Gson().toJson(mutableList.toList()))
        } else {
            mutableList.removeAll { it == videoUrl }
            mmkv.encode("follow_url_list", Gson().toJson(mutableList))
        }
    }

    // 更新播放列表
    fun addPlayUrl(videoUrl: String) {
        val playUrlList: MutableList<String> = playUrlList.toMutableList()
        if (playUrlList.contains(videoUrl)) {
            // remove deletes only the first match, so after this the URL appears once, at index 0.
            // For example, [a, b] plus b becomes [b, a].
            playUrlList.remove(videoUrl)
        }
        playUrlList.add(0, videoUrl)
        mmkv.encode("play_url_list", Gson().toJson(playUrlList))
    }

    // 主页各个tab的展示位置
    fun getDefaultTab() = mainPageTabShowPosition

    var mainPageTabShowPosition: Int
        get() = mmkv.decodeInt("mv_main_page_tab_show_position", 1)
        set(value) {
            mmkv.encode("mv_main_page_tab_show_position", value)
        }

    // 标签页是否展示
    val tagPageShow get() = isTagPageShow

    var isTagPageShow: Boolean
        get() = mmkv.decodeBool("mv_tag_page_show", true)
        set(value) {
            mmkv.encode("mv_tag_page_show", value)
        }
}
