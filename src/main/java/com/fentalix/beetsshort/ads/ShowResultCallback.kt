package com.fentalix.beetsshort.ads

import com.seldevio.ads.ad.BaseAd
import max.model.LoadCallback

/**
 * Forwards only `onLoadFinished` to the given lambda; [onAdReady] is ignored.
 */
class ShowResultCallback(
    private val callback: ((Boolean) -> Unit)?
) : LoadCallback {

    override fun onAdReady(ad: BaseAd) {
        // Intentionally empty: caller observes success/failure via [onLoadFinished].
    }

    override fun onLoadFinished(result: Boolean, msg: String) {
        callback?.invoke(result)
    }
}
