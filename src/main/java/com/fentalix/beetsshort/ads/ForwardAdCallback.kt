/*
 * Adapts the SDK AdCallback to an AdEventListener. Load, show, error, click and close go straight
 * through, while the reward event is dropped. A shown ad also sets AppApplication.isReady to true.
 */
package com.fentalix.beetsshort.ads

import com.fentalix.beetsshort.AppApplication
import max.model.AdCallback

class ForwardAdCallback(private val listener: AdShowHelper.AdEventListener) : AdCallback {
    override fun onAdLoaded() {
        listener.onAdLoaded()
    }
    override fun onAdShown() {
        listener.onAdShown()
        AppApplication.isReady = true
    }

    override fun onAdError(msg: String) {
        listener.onAdError(msg)
    }

    override fun onAdClicked() {
        listener.onAdClicked()
    }

    override fun onAdRewarded() {

    }

    override fun onClosed() {
        listener.onClosed()
    }
}
