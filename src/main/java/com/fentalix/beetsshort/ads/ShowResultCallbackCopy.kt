package com.fentalix.beetsshort.ads

import com.seldevio.ads.ad.BaseAd
import max.model.LoadCallback

class ShowResultCallbackCopy(
    private val callback: ((Boolean) -> Unit)?
) : LoadCallback {

    override fun onLoaded(ad: BaseAd) {
    }

    override fun onLoadResult(result: Boolean, msg: String) {
        callback?.invoke(result)
    }
}
