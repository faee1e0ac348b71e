/*
 * Holds app-wide flags, counters and timestamps in an MMKV store named "mv_common_config". The
 * float-window fields feed the screen-on checks in ScreenBroadcastReceiver. Unlike AdConfig, these
 * setters call encode directly, with no try/catch, so a failing write propagates to the caller.
 */
package com.fentalix.beetsshort.util.mmkv

import com.tencent.mmkv.MMKV

object CommonConfig {

    private val mmkv: MMKV get() = MMKV.mmkvWithID("mv_common_config")

    // 是否是悬浮窗场景
    var isFloatWindowScenes: Boolean
        get() = mmkv.decodeBool("mv_float_window_scenes", false)
        set(value) {
            mmkv.encode("mv_float_window_scenes", value)
        }

    // 是否进入过视频详情页
    var isHasEnterVideoDetail: Boolean
        get() = mmkv.decodeBool("mv_has_enter_video_detail", false)
        set(value) {
            mmkv.encode("mv_has_enter_video_detail", value)
        }

    // 用户策略事件名称
    var userStrategyEventName: String
        get() = mmkv.decodeString("mv_user_strategy_event_name", "") ?: ""
        set(value) {
            mmkv.encode("mv_user_strategy_event_name", value)
        }

    // 上一次展示开屏时间
    private const val MV_LAST_HOT_FLOAT_WINDOW_SCREEN_SHOW_TIME = "mv_last_hot_float_window_screen_show_time"
    /**
     * Read-only here, with a default of 0. An unset value makes the receiver's interval check
     * pass.
     */
    val lastHotFloatWindowScreenShowTime: Long
        get() = mmkv.decodeLong(MV_LAST_HOT_FLOAT_WINDOW_SCREEN_SHOW_TIME, 0)

    // 上一次展示时间
    private const val HOT_FLOAT_WINDOW_SHOW_TIME_KEY = "mv_last_hot_float_window_show_time" // 热启浮窗展示
    val lastHotFloatWindowShowTime: Long
        get() = mmkv.decodeLong(HOT_FLOAT_WINDOW_SHOW_TIME_KEY, 0)

    // 用户是否进入过首页
    private const val MV_HAS_USER_ENTER_MAIN_PAGE = "mv_has_user_enter_main_page"
    /**
     * A function form of the isHasUserEnterMainPage setter; both write the same key.
     */
    fun setEnteredMain(entered: Boolean) { isHasUserEnterMainPage = entered }

    /**
     * While this stays false, ScreenBroadcastReceiver stops before its interval and count checks.
     */
    var isHasUserEnterMainPage: Boolean
        get() = mmkv.decodeBool(MV_HAS_USER_ENTER_MAIN_PAGE, false)
        set(value) {
            mmkv.encode(MV_HAS_USER_ENTER_MAIN_PAGE, value)
        }

    // 用户是否上报过开屏广告首次展示
    private const val MV_HAS_LOG_FIRST_SPLASH_AD_SHOW_EVENT = "mv_has_log_first_splash_ad_show_event"
    var isHasLogFirstSplashAdShowEvent: Boolean
        get() = mmkv.decodeBool(MV_HAS_LOG_FIRST_SPLASH_AD_SHOW_EVENT, false)
        set(value) {
            mmkv.encode(MV_HAS_LOG_FIRST_SPLASH_AD_SHOW_EVENT, value)
        }

    // 用户是否上报过插屏广告首次展示
    private const val MV_HAS_LOG_FIRST_INTER_AD_SHOW_EVENT = "mv_has_log_first_inter_ad_show_event"
    var isHasLogFirstInterAdShowEvent: Boolean
        get() = mmkv.decodeBool(MV_HAS_LOG_FIRST_INTER_AD_SHOW_EVENT, false)
        set(value) {
            mmkv.encode(MV_HAS_LOG_FIRST_INTER_AD_SHOW_EVENT, value)
        }

    // 用户是否上报过推广列表广告首次展示
    private const val MV_HAS_LOG_FIRST_TAG_NATIVE_AD_SHOW_EVENT = "mv_has_log_first_tag_native_ad_show_event"
    var isHasLogFirstTagNativeAdShowEvent: Boolean
        get() = mmkv.decodeBool(MV_HAS_LOG_FIRST_TAG_NATIVE_AD_SHOW_EVENT, false)
        set(value) {
            mmkv.encode(MV_HAS_LOG_FIRST_TAG_NATIVE_AD_SHOW_EVENT, value)
        }

    /**
     * Compared against hotFloatMaxShowCount; the value grows only through this setter.
     */
    var hotFloatHasShowCount: Int
        get() = mmkv.decodeInt("mv_hot_float_has_show_count", 0)
        set(value) {
            mmkv.encode("mv_hot_float_has_show_count", value)
        }

    /**
     * Read as seconds by the receiver, which multiplies it by 1000. The default is 60.
     */
    val hotFloatWindowIntervalDuration: Int // 热启浮窗间隔期
        get() = mmkv.decodeInt("mv_hot_float_window_interval_duration", 60)

    /**
     * Read-only, with a default cap of 5.
     */
    val hotFloatMaxShowCount: Int // 每日最大展示次数
        get() = mmkv.decodeInt("mv_hot_float_max_show_count", 5)
}
