package com.seldevio.ads.ad

import android.app.Activity
import max.model.AdCallback
import max.model.AdUnit

/**
 * 全屏广告封装 (带 flag 参数)
 */
abstract class FullscreenFlagAd(adUnit: AdUnit) : FullscreenCallbackAd(adUnit) {

    /**
     * 展示
     */
    abstract fun show(activity: Activity, flag: Boolean = true, callback: AdCallback?)
}
