/*
 * Native-ad display callback that only logs shown, click and show-failed events. Only a click also
 * sets AppApplication.isReady to true.
 */
package com.fentalix.beetsshort.ads

import com.fentalix.beetsshort.AppApplication
import max.model.DisplayCallback
import logging.AppLogger

class NativeAdLogListener : DisplayCallback {
    override fun onShown() {
        AppLogger.log("showNativeAd, onShown")
    }

    override fun onClick() {
        AppLogger.log("showNativeAd, onClick")
        AppApplication.isReady = true
    }

    override fun onShowFailed(msg: String) {
        AppLogger.log("showNativeAd, onShowFailed, msg = $msg")
    }

}
