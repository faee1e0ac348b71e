/*
 * Decorator that runs the base handler before forwarding load, show, error, not-ready and close.
 * onAdRewarded is not overridden, so rewards are not forwarded.
 */
package com.fentalix.beetsshort.ads

import com.fentalix.beetsshort.util.mmkv.MVVideoConfig

class VideoCloseTimeListener(
    private val listener: AdShowHelper.AdEventListener,
) : AdShowHelper.AdEventListener() {
    override fun onClosed() {
        super.onClosed()
        // The time is stored before the wrapped onClosed runs, so any interval check made in that
        // handler already sees the new value.
        MVVideoConfig.interstitialIntervalLastShowTime = System.currentTimeMillis()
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
