package com.fentalix.beetsshort.ads

/**
 * 广告 BI 事件名, 上报时取 name 的小写
 */
enum class BiEventName {
    AD_REQUEST,
    AD_RESPONSES,
    LOAD_FAIL,
    AD_IMPRESSION,
    AD_CLICK,
    SHOW_FAIL,
    SCENE_REACH
}
