/*
 * Base for ads drawn into a caller's ViewGroup; show takes an explicit sceneId, show2 does not,
 * and both report through DisplayCallback.
 */
package com.seldevio.ads.ad

import android.view.ViewGroup
import max.model.AdUnit
import max.model.DisplayCallback

/**
 * 封装在 View 容器中展示的广告
 */
abstract class ViewContainerAd(adUnit: AdUnit) : BaseAd(adUnit) {

    /**
     * 显示广告到容器
     */
    abstract fun show(
        container: ViewGroup,
        params: HashMap<String, Any>?,
        sceneId: String,
        callback: DisplayCallback
    )

    abstract fun show2(
        container: ViewGroup,
        params: HashMap<String, Any>?,
        callback: DisplayCallback
    )
}
