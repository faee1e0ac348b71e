package com.seldevio.ads.ad

import android.app.Activity
import max.model.AdCallback
import max.model.AdRequestParams
import max.model.AdUnit

/**
 * 全屏广告封装 (可带参数)
 */
abstract class FullscreenParamsAd(adUnit: AdUnit) : FullscreenCallbackAd(adUnit) {

    /**
     * 展示
     */
    abstract fun show(
        activity: Activity,
        params: HashMap<String, Any>? = null,
        requestParams: AdRequestParams? = null,
        callback: AdCallback?
    )
}
