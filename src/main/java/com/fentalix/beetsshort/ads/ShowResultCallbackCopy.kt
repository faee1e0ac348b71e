/*
 * LoadCallback that passes only the boolean load result to the optional callback. The ready ad and
 * the message are ignored, and a null callback does nothing.
 */
package com.fentalix.beetsshort.ads

import com.seldevio.ads.ad.BaseAd
import max.model.LoadCallback

class ShowResultCallbackCopy(
    private val callback: ((Boolean) -> Unit)?
) : LoadCallback {

    override fun onAdReady(ad: BaseAd) {
    }

    override fun onLoadFinished(result: Boolean, msg: String) {
        callback?.invoke(result)
    }
}
