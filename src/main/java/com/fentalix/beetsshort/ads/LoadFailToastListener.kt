/*
 * Decorator that runs the base handler and then forwards all six events to the wrapped listener.
 * On not ready, it also shows the short reward_loading_failed toast after forwarding. Close is not
 * treated as a reward.
 */
package com.fentalix.beetsshort.ads

import com.blankj.utilcode.util.ToastUtils
import com.fentalix.beetsshort.R

class LoadFailToastListener(
    private val listener: AdShowHelper.AdEventListener,
) : AdShowHelper.AdEventListener() {
    override fun onClosed() {
        super.onClosed()
        listener.onClosed()
    }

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

    override fun onAdRewarded() {
        super.onAdRewarded()
        listener.onAdRewarded()
    }

    override fun onAdNotReady() {
        super.onAdNotReady()
        listener.onAdNotReady()
        ToastUtils.showShort(R.string.reward_loading_failed)
    }
}
