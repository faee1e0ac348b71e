package com.seldevio.ads.ad

import android.app.Activity
import max.model.AdCallback
import max.model.AdUnit

/**
 * 全屏广告（不带额外参数）
 */
abstract class FullscreenAd(adUnit: AdUnit) : FullscreenCallbackAd(adUnit) {

    /**
     * 展示
     */
    abstract fun show(activity: Activity, callback: AdCallback?)
}
