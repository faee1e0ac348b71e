/*
 * Keeps ad display settings and counters in one MMKV store named "video_ad_config". The settings
 * cover on/off switches, free-show counts, intervals and last-show times for several ad
 * placements. Every property reads its key with a fixed default, so an unset key behaves as that
 * default rather than failing. Setters write the value straight back, and most wrap the write in a
 * try/catch that drops any exception. The one JSON-backed value, adIdConfig, is parsed again on
 * each read.
 */
package com.fentalix.beetsshort.util.mmkv

import android.text.TextUtils

import com.google.gson.Gson
import com.tencent.mmkv.MMKV

import app.model.AdIdConfig

object AdConfig {
    /**
     * The store is looked up through mmkvWithID on every access instead of being held in a field.
     */
    private val mmkv: MMKV get() = MMKV.mmkvWithID("video_ad_config")

    /**
     * Returns null when the key is missing, when it holds an empty string, or when the stored JSON
     * cannot be parsed into AdIdConfig. Callers must therefore handle null on every read.
     */
    val adIdConfig: AdIdConfig?
        get() {
            val adIdConfigJson = mmkv.decodeString("mv_ad_id_config", "") ?: ""
            if (TextUtils.isEmpty(adIdConfigJson)) {
                return null
            }
            return try {
                // A new Gson is created for each read; nothing parsed is cached, so each call
                // reflects the current stored string.
                val gson = Gson()
                gson.fromJson(adIdConfigJson, AdIdConfig::class.java)
            } catch (e: Exception) {
                null
            }
        }

    /**
     * Each constant below is the storage key for one property. Renaming a key's value would make
     * previously saved data unreachable and fall back to the getter's default.
     */
    private const val DRAMAX_HOT_SPLASH_AD_SHOW_LOGIC = "hot_splash_ad_show_logic" // 热启动时展示逻辑
    private const val DRAMAX_MV_DRAMA_TAG_PAGE_NATIVE_SHOW = "mv_drama_tag_page_native_show" // 短剧标签页信息流广告展示
    private const val DRAMAX_MV_DRAMA_SPLASH_AD_SHOW = "mv_drama_splash_ad_show" //长视频开屏广告展示
    private const val DRAMAX_MV_DRAMA_SPLASH_AD_AD_SHOW_FREE_COUNT = "mv_drama_splash_ad_show_free_count" //免费次数，相当于X值
    private const val DRAMAX_MV_DRAMA_DETAIL_BACK_INTER_AD_DISPLAY = "mv_drama_detail_back_inter_ad_display" // 短剧详情页退出回弹插屏广告展示
    private const val DRAMAX_DRAMA_DETAIL_BACK_INTER_AD_FREE_COUNT = "mv_drama_detail_back_inter_ad_free_count" // 短剧详情页退出回弹插屏广告免费展示次数
    private const val DRAMAX_DRAMA_DETAIL_BACK_INTER_AD_INTERVAL_DURATION = "mv_drama_detail_back_inter_ad_interval_duration" // 短剧详情页退出回弹插屏广告间隔时长
    private const val DRAMAX_DRAMA_STARTPLAY_DISPLAY = "drama_start_play_display" // 短剧开始播放页面广告展示
    private const val DRAMAX_DRAMA_STARTPLAY_FREE_COUNT = "drama_start_play_free_count" // 短剧开始播放页面广告免费展示次数
    private const val DRAMAX_DRAMA_STARTPLAY_INTERVAL_COUNT = "drama_start_play_interval_count" // 短剧开始播放页面广告间隔集数
    private const val DRAMAX_DRAMA_PAUSE_SHOW = "mv_drama_pause_show" // 暂停播放推荐布局展示
    private const val DRAMAX_MV_SWITCH_MAIN_TAB_AD_SHOW = "mv_switch_main_tab_ad_show" //切换主页tab插屏广告展示
    private const val DRAMAX_MV_SWITCH_MAIN_TAB_AD_AD_SHOW_FREE_COUNT = "mv_switch_main_tab_ad_free_count" //免费次数，相当于X值
    private const val DRAMAX_MV_SWITCH_MAIN_TAB_AD_INTERVAL_DURATION = "mv_switch_main_tab_ad_interval_duration" //间隔时长
    private const val DRAMAX_MV_SWITCH_APP_LAST_SHOW_TIME = "mv_switch_app_last_show_time" //热启上一次展示时间
    private const val DRAMAX_MV_SWITCH_APP_AD_SHOW = "mv_switch_app_ad_show" //热启插屏广告展示
    private const val DRAMAX_MV_SWITCH_APP_AD_FREE_COUNT = "mv_switch_app_ad_free_count" //热启免费次数，相当于X值
    private const val DRAMAX_MV_SWITCH_APP_AD_INTERVAL_DURATION = "mv_switch_app_ad_interval_duration" //热启间隔时长
    private const val DRAMAX_MV_DRAMA_SPLASH_AD_HAS_SHOW_COUNT = "mv_drama_splash_ad_has_show_count" //长视频展示广告时已经展示次数
    private const val DRAMAX_DRAMA_STARTPLAY_HAS_SHOW_COUNT = "drama_start_play_has_show_count"  //短剧开始播放页面广告展示次数
    private const val DRAMAX_MV_SWITCH_APP_AD_HAS_SHOW_COUNT =
        "mv_switch_app_ad_has_show_count" //热启广告展示的次数
    private const val DRAMAX_MV_SWITCH_MAIN_TAB_AD_LAST_SHOW_TIME = "mv_switch_main_tab_ad_last_show_time" //上一次切换主页展示广告时间
    private const val DRAMAX_MV_SWITCH_MAIN_TAB_AD_HAS_SHOW_COUNT = "mv_switch_main_tab_ad_has_show_count" //切换主页tab插屏广告展示的次数
    private const val DRAMAX_MV_MAIN_BANNER_ENABLED = "mv_main_banner_enabled" //首页banner 顶部banner

    // 首页顶部banner
    var isMainBannerEnabled: Boolean get() {
        // Defaults to false, so the top banner stays off until something writes true.
        return mmkv.decodeBool(DRAMAX_MV_MAIN_BANNER_ENABLED, false)
    }

    set(value) {
        // If encode throws, the exception is dropped and the previous stored value silently
        // remains.
        try {
            mmkv.encode(DRAMAX_MV_MAIN_BANNER_ENABLED, value)
        } catch (e: Exception) {
        }
    }

    // 获取上次展示的时间
    var switchMainTabAdLastShowTime: Long get() {
        // A default of 0 means no show has been recorded, so any elapsed-time check against the
        // current time sees the whole epoch time.
        return mmkv.decodeLong(DRAMAX_MV_SWITCH_MAIN_TAB_AD_LAST_SHOW_TIME, 0)
    }

    // 设置上次展示广告时间
    set(value) {
        try {
            mmkv.encode(
                DRAMAX_MV_SWITCH_MAIN_TAB_AD_LAST_SHOW_TIME,
                value
            )
        } catch (e: Exception) {
        }
    }

    // X次后展示
    var switchMainTabAdFreeCount: Int
        get() = mmkv.decodeInt(DRAMAX_MV_SWITCH_MAIN_TAB_AD_AD_SHOW_FREE_COUNT, 2)

    // X次后展示
    set(value) {
        try {
            mmkv.encode(DRAMAX_MV_SWITCH_MAIN_TAB_AD_AD_SHOW_FREE_COUNT, value)
        } catch (e: Exception) {
        }
    }

    // 获取已经展示次数
    var switchMainTabAdHasShowCount: Int get() {
        // The count is only stored here; nothing in this object resets or increments it.
        return mmkv.decodeInt(DRAMAX_MV_SWITCH_MAIN_TAB_AD_HAS_SHOW_COUNT, 0)
    }

    // 设置已经展示次数
    set(count) {
        try {
            mmkv.encode(DRAMAX_MV_SWITCH_MAIN_TAB_AD_HAS_SHOW_COUNT, count)
        } catch (e: Exception) {
        }
    }

    // 切换主页tab插屏广告间隔时长
    var switchMainTabAdIntervalDuration: Long
        get() = mmkv.decodeLong(DRAMAX_MV_SWITCH_MAIN_TAB_AD_INTERVAL_DURATION, 60)
        set(value) {
            try {
                mmkv.encode(DRAMAX_MV_SWITCH_MAIN_TAB_AD_INTERVAL_DURATION, value)
            } catch (e: Exception) {
            }
        }

    // 切换主页tab插屏广告展示
    var isSwitchMainTabAdShow: Boolean
        get() = mmkv.decodeBool(DRAMAX_MV_SWITCH_MAIN_TAB_AD_SHOW, true)
        set(value) {
            try {
                mmkv.encode(DRAMAX_MV_SWITCH_MAIN_TAB_AD_SHOW, value)
            } catch (e: Exception) {
            }
        }

    // 获取上次展示的时间
    var switchAppLastShowTime: Long get() {
        // Shares the default of 0 with the main-tab timestamp, but is kept under a separate key,
        // so the two placements track time independently.
        return mmkv.decodeLong(DRAMAX_MV_SWITCH_APP_LAST_SHOW_TIME, 0)
    }

    // 设置上次展示广告时间
    set(value) {
        try {
            mmkv.encode(DRAMAX_MV_SWITCH_APP_LAST_SHOW_TIME, value)
        } catch (e: Exception) {
        }
    }

    // X次后展示
    var switchAppAdFreeCount: Int
        get() = mmkv.decodeInt(DRAMAX_MV_SWITCH_APP_AD_FREE_COUNT, 0)

    // X次后展示
    set(value) {
        try {
            mmkv.encode(DRAMAX_MV_SWITCH_APP_AD_FREE_COUNT, value)
        } catch (e: Exception) {
        }
    }

    // 获取已经展示次数
    var switchAppAdHasShowCount: Int get() {
        return mmkv.decodeInt(DRAMAX_MV_SWITCH_APP_AD_HAS_SHOW_COUNT, 0)
    }

    // 设置已经展示次数
    set(count) {
        try {
            mmkv.encode(DRAMAX_MV_SWITCH_APP_AD_HAS_SHOW_COUNT, count)
        } catch (e: Exception) {
        }
    }

    // 热启插屏广告间隔时长
    var switchAppAdIntervalDuration: Long
        get() = mmkv.decodeLong(DRAMAX_MV_SWITCH_APP_AD_INTERVAL_DURATION, 30)
        set(value) {
            try {
                mmkv.encode(DRAMAX_MV_SWITCH_APP_AD_INTERVAL_DURATION, value)
            } catch (e: Exception) {
            }
        }

    // 热启插屏广告展示
    var isSwitchAppAdShow: Boolean
        get() = mmkv.decodeBool(DRAMAX_MV_SWITCH_APP_AD_SHOW, true)
        set(value) {
            try {
                mmkv.encode(DRAMAX_MV_SWITCH_APP_AD_SHOW, value)
            } catch (e: Exception) {
            }
        }

    // getDramaSplashAdHasShowCount 获取已经展示次数
    var dramaSplashAdHasShowCount: Int get() {
        // Reading and writing are separate MMKV calls, so concurrent read-modify-write increments
        // from two places can lose an update.
        return mmkv.decodeInt(DRAMAX_MV_DRAMA_SPLASH_AD_HAS_SHOW_COUNT, 0)
    }

    // setDramaSplashAdHasShowCount 设置已经展示次数
    set(count) {
        try {
            mmkv.encode(DRAMAX_MV_DRAMA_SPLASH_AD_HAS_SHOW_COUNT, count)
        } catch (e: Exception) {
        }
    }

    // getDramaSplashAdShowFreeCount 免费次数
    var dramaSplashAdShowFreeCount: Int get() {
        // Defaults to 0, like the hot-start free count.
        return mmkv.decodeInt(DRAMAX_MV_DRAMA_SPLASH_AD_AD_SHOW_FREE_COUNT, 0)
    }

    // setDramaSplashAdShowFreeCount 免费次数
    set(count) {
        try {
            mmkv.encode(DRAMAX_MV_DRAMA_SPLASH_AD_AD_SHOW_FREE_COUNT, count)
        } catch (e: Exception) {
        }
    }

    // 长视频开屏广告展示
    var isDramaSplashAdShow: Boolean
        get() = mmkv.decodeBool(DRAMAX_MV_DRAMA_SPLASH_AD_SHOW, true)
        set(value) {
            try {
                mmkv.encode(DRAMAX_MV_DRAMA_SPLASH_AD_SHOW, value)
            } catch (e: Exception) {
            }
        }

    // 当前短剧停止播放界面展示
    var isDramaPauseShow: Boolean
        get() = mmkv.decodeBool(DRAMAX_DRAMA_PAUSE_SHOW, true)
        set(value) {
            try {
                mmkv.encode(DRAMAX_DRAMA_PAUSE_SHOW, value)
            } catch (e: Exception) {
            }
        }

    // 短剧标签页信息流广告展示
    var isMvDramaTagPageNativeShow: Boolean
        get() = mmkv.decodeBool(DRAMAX_MV_DRAMA_TAG_PAGE_NATIVE_SHOW, true)
        set(value) {
            try {
                mmkv.encode(DRAMAX_MV_DRAMA_TAG_PAGE_NATIVE_SHOW, value)
            } catch (e: Exception) {
            }
        }

    // 开始播放页面广告展示
    var isDramaStartPlayDisplay: Boolean
        get() = mmkv.decodeBool(DRAMAX_DRAMA_STARTPLAY_DISPLAY, true)
        set(value) {
            try {
                mmkv.encode(DRAMAX_DRAMA_STARTPLAY_DISPLAY, value)
            } catch (e: Exception) {
            }
        }

    // 开始播放页面广告免费展示次数
    var dramaStartPlayFreeCount: Int
        get() = mmkv.decodeInt(DRAMAX_DRAMA_STARTPLAY_FREE_COUNT, 1)
        set(value) {
            try {
                mmkv.encode(DRAMAX_DRAMA_STARTPLAY_FREE_COUNT, value)
            } catch (e: Exception) {
            }
        }

    // 开始播放页面广告视频集数间隔次数
    var dramaStartPlayIntervalCount: Int
        get() = mmkv.decodeInt(DRAMAX_DRAMA_STARTPLAY_INTERVAL_COUNT, 3)
        set(value) {
            try {
                mmkv.encode(DRAMAX_DRAMA_STARTPLAY_INTERVAL_COUNT, value)
            } catch (e: Exception) {
            }
        }

    // getDramaStartPlayHasShowCount 获取已经展示次数
    var dramaStartPlayHasShowCount: Int get() {
        return mmkv.decodeInt(DRAMAX_DRAMA_STARTPLAY_HAS_SHOW_COUNT, 0)
    }

    // setDramaStartPlayHasShowCount 设置已经展示次数
    set(count) {
        try {
            mmkv.encode(DRAMAX_DRAMA_STARTPLAY_HAS_SHOW_COUNT, count)
        } catch (e: Exception) {
        }
    }

    // 获取短剧推荐弹窗的间隔
    var dramaRecommendPopupInterval: Long get() {
        // Uses a literal key string rather than one of the constants above. The default is 10.
        return mmkv.decodeLong("drama_recommend_popup_interval", 10)
    }

    // 设置短剧推荐弹窗的间隔
    set(min) {
        try {
            mmkv.encode("drama_recommend_popup_interval", min)
        } catch (e: Exception) {
        }
    }

    // 获取短剧推荐弹窗的每天限制次数
    var dramaRecommendPopupDailyLimit: Int get() {
        // Also uses a literal key; the default limit is 3 per day.
        return mmkv.decodeInt("drama_recommend_popup_daily_limit", 3)
    }

    // 设置短剧推荐弹窗的每天限制次数
    set(count) {
        try {
            mmkv.encode("drama_recommend_popup_daily_limit", count)
        } catch (e: Exception) {
        }
    }

    // 短剧详情页退出回弹插屏广告展示
    var isDramaDetailBackInterAdDisplay: Boolean
        get() = mmkv.decodeBool(DRAMAX_MV_DRAMA_DETAIL_BACK_INTER_AD_DISPLAY, true)
        set(value) {
            try {
                mmkv.encode(DRAMAX_MV_DRAMA_DETAIL_BACK_INTER_AD_DISPLAY, value)
            } catch (e: Exception) {
            }
        }

    // 短剧详情页退出回弹插屏广告免费展示次数
    var dramaDetailBackInterAdFreeCount: Int
        get() = mmkv.decodeInt(DRAMAX_DRAMA_DETAIL_BACK_INTER_AD_FREE_COUNT, 1)
        set(value) {
            try {
                mmkv.encode(DRAMAX_DRAMA_DETAIL_BACK_INTER_AD_FREE_COUNT, value)
            } catch (e: Exception) {
            }
        }

    // 短剧详情页退出回弹插屏广告展示间隔时长
    var dramaDetailBackInterAdIntervalDuration: Long
        get() = mmkv.decodeLong(DRAMAX_DRAMA_DETAIL_BACK_INTER_AD_INTERVAL_DURATION, 180)
        set(value) {
            try {
                mmkv.encode(DRAMAX_DRAMA_DETAIL_BACK_INTER_AD_INTERVAL_DURATION, value)
            } catch (e: Exception) {
            }
        }

    /**
     * Stored as a plain Int with a default of 0; the meaning of each value is decided by the code
     * that reads it.
     */
    var hotSplashAdShowLogic: Int get() = mmkv.decodeInt(DRAMAX_HOT_SPLASH_AD_SHOW_LOGIC, 0)
    set(value) {
        try {
            mmkv.encode(DRAMAX_HOT_SPLASH_AD_SHOW_LOGIC, value)
        } catch (e: Exception) {
        }
    }
}
