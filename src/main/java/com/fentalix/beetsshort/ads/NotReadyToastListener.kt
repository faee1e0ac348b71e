/*
 * Decorator that runs the base handler before forwarding each overridden event. onAdRewarded is
 * not overridden, so the wrapped listener's reward comes only from close.
 */
package com.fentalix.beetsshort.ads

import com.blankj.utilcode.util.ToastUtils
import com.fentalix.beetsshort.R

/**
 * Wraps [listener], reports [onClosed] as rewarded too and shows
 * [R.string.reward_ad_is_not_ready_yet] when the ad is not ready.
 */
class NotReadyToastListener(
    private val listener: AdShowHelper.AdEventListener
) : AdShowHelper.AdEventListener() {

    override fun onAdLoaded() {
        super.onAdLoaded()
        listener.onAdLoaded()
    }

    override fun onAdShown() {
        super.onAdShown()
        listener.onAdShown()
    }

    override fun onAdError(msg: String) {
        super.onAdError(msg)
        listener.onAdError(msg)
    }

    override fun onClosed() {
        super.onClosed()
        // Every close reports a reward first, whether or not the ad itself fired one, and the
        // reward always arrives before the close.
        listener.onAdRewarded()
        listener.onClosed()
    }

    override fun onAdNotReady() {
        super.onAdNotReady()
        listener.onAdNotReady()
        ToastUtils.showShort(R.string.reward_ad_is_not_ready_yet)
    }
}
