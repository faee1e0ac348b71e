package com.fentalix.beetsshort.ads

import com.seldevio.ads.ad.BaseAd
import max.model.LoadCallback

/**
 * Forwards only `onLoadResult` to the given lambda; [onLoaded] is ignored.
 */
class ShowResultCallback(
    private val callback: ((Boolean) -> Unit)?
) : LoadCallback {

    override fun onLoaded(ad: BaseAd) {
        // Intentionally empty: caller observes success/failure via [onLoadResult].
    }

    override fun onLoadResult(result: Boolean, msg: String) {
        callback?.invoke(result)
    }
}
