/*
 * Decorator over another AdEventListener: each overridden event runs the base handler first and
 * then forwards to the wrapped listener.
 */
package com.fentalix.beetsshort.ads

/**
 * Wraps [listener] and fires [com.fentalix.beetsshort.ads.AdShowHelper.AdEventListener.onAdRewarded] with [onClosed].
 */
class CloseReloadListener(
    private val listener: AdShowHelper.AdEventListener
) : AdShowHelper.AdEventListener() {
    override fun onClosed() {
        super.onClosed()
        // Rewarded comes before closed, so the wrapped listener learns of the reward before it
        // handles dismissal. onAdRewarded itself is not overridden, so a reward from the ad never
        // reaches the wrapped listener.
        listener.onAdRewarded()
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

    override fun onAdNotReady() {
        super.onAdNotReady()
        listener.onAdNotReady()
    }
}
