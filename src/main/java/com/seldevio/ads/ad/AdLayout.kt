package com.seldevio.ads.ad

/**
 * 原生广告布局: 布局 id 与各素材 view 的 id, 未设置的素材不绑定
 */
class AdLayout(val layoutId: Int) {
    var iconViewId: Int? = null
    var titleViewId: Int? = null
    var advertiserViewId: Int? = null
    var bodyViewId: Int? = null
    var mediaViewId: Int? = null
    var optionsViewId: Int? = null
    var callToActionViewId: Int? = null
}
