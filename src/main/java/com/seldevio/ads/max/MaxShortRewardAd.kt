/*
 * Wraps an AppLovin MAX rewarded ad as a FullscreenFlagAd. load attaches a listener that reports
 * the result to the given LoadCallback and to the PreloadManager listener, racing against a
 * timeout. show replaces that listener with one that forwards clicks, impressions, rewards and
 * closes. The showing and hasClickedAd flags change only on those show events. After a close or a
 * display failure the ad destroys itself and asks its placement to preload again.
 */
package com.seldevio.ads.max

import android.app.Activity
import androidx.annotation.Keep
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.ads.MaxRewardedAd
import com.seldevio.ads.ad.FullscreenFlagAd
import max.bridge.toAdInfo
import max.bridge.MaxRewardedAdListenerAdapter
import max.model.AdCallback
import max.model.AdUnit
import max.model.LoadCallback
import app.preload.PreloadManager

@Keep
class MaxShortRewardAd(adUnit: AdUnit) : FullscreenFlagAd(adUnit) {
    /**
     * Null until load runs, and null again after destroy; isReady treats null as not ready.
     */
    private var srcAd: MaxRewardedAd? = null

    private var showing = false
    private var hasClickedAd = false

    override fun destroy() {
        super.destroy()
        log("destroy")
        // Releasing the SDK ad and dropping the reference makes isReady false, so the next load
        // fetches a new instance instead of reusing a shown one.
        srcAd?.destroy()
        srcAd = null
    }

    override fun hasClickAd(): Boolean {
        return hasClickedAd
    }

    override fun isReady(): Boolean {
        // Both the base class and the SDK ad must report ready; a null srcAd yields false through
        // the safe call.
        return super.isReady() && srcAd?.isReady == true
    }

    override fun isShowing(): Boolean {
        return showing
    }

    override fun load(callback: LoadCallback?, timeout: Long) {
        log("load, timeout = $timeout")
        // An already loaded ad answers at once with success and starts no request or timeout.
        if (isReady()) {
            log("load, ad is ready, callback success")
            callback?.onAdReady(this)
            callback?.onLoadFinished(true, "")
            return
        }

        val startTime = System.currentTimeMillis()
        val ctx = PreloadManager.getAppContext()
        // Without an application context no request is made, and only onLoadFinished(false) is
        // reported; onAdReady is not called.
        if (ctx == null) {
            log("load, activity is null, callback failed")
            callback?.onLoadFinished(false, "Activity is null")
            return
        }

        srcAd = MaxRewardedAd.getInstance(adUnit.id)
        srcAd?.setListener(object : MaxRewardedAdListenerAdapter() {
            override fun onAdLoaded(ad: MaxAd) {
                log("load, onAdLoaded")
                // Once the timeout has fired, the caller has already been told the load failed, so
                // a late result is dropped rather than reported twice.
                if (isTimeout) {
                    log("load, onAdLoaded, but current is timeout, return")
                    return
                }

                val info = ad.toAdInfo()
                revenue = info.revenue

                log("load, onAdLoaded, adInfo = $info")
                // Latency is measured from startTime, so a load that started at 1000 ms and
                // finished at 1800 ms reports 800.
                PreloadManager.getListener()
                    ?.onAdResponse(adUnit, sceneId,  info, System.currentTimeMillis() - startTime)

                callback?.onAdReady(this@MaxShortRewardAd)
                callback?.onLoadFinished(true, "")
                isTimeout = false
                // Cancelling the pending timeout keeps it from reporting a failure after this
                // success.
                timeoutHandler.removeCallbacksAndMessages(null)
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                log("load, onAdLoadFailed, error = $error")
                // This is the same guard as in onAdLoaded: a failure that arrives after the
                // timeout is not reported again.
                if (isTimeout) {
                    log("load, onAdLoadFailed, but current is timeout, return")
                    return
                }

                PreloadManager.getListener()
                    ?.onLoadFail(adUnit, sceneId, error.getCode(), error.getMessage())

                callback?.onLoadFinished(false, error.getMessage())
                isTimeout = false
                timeoutHandler.removeCallbacksAndMessages(null)
            }
        })

        PreloadManager.getListener()?.onAdRequest(adUnit, sceneId)
        log("load start_id=" + adUnit.id)
        srcAd?.loadAd()

        // Clearing earlier posts first means a timeout left over from a previous load cannot fire
        // against this one. If nothing arrives within timeout ms, the caller gets
        // onLoadFinished(false) and later SDK results are ignored.
        isTimeout = false
        timeoutHandler.removeCallbacksAndMessages(null)
        timeoutHandler.postDelayed(
            {
                log("load timeout")
                isTimeout = true
                callback?.onLoadFinished(false, "load time out")
            }, timeout
        )
    }

    override fun revenue(): Double {
        return revenue
    }

    override fun show(activity: Activity, fromCache: Boolean, callback: AdCallback?) {
        // The callback is registered before the readiness check so that callbackShowFailed, which
        // takes no callback argument, can reach it.
        addFullscreenDisplayCallback(callback)
        if (!isReady()) {
            log("show, ad is not ready, callback show failed")
            callbackShowFailed("ad is not ready")
            return
        }

        srcAd?.setRevenueListener { ad ->
            PreloadManager.getListener()?.onAdRevenuePaid(adUnit, sceneId, ad.toAdInfo())
        }

        // This replaces the load listener, so load events are no longer handled once show begins.
        srcAd?.setListener(object : MaxRewardedAdListenerAdapter() {
            override fun onAdClicked(ad: MaxAd) {
                log("show, onAdClicked")
                hasClickedAd = true
                PreloadManager.getListener()?.onAdClick(adUnit, fromCache, sceneId, ad.toAdInfo(), null)
                callbackClick()
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                log("show, onAdDisplayFailed, error = ${error.message}")
                showing = false
                hasClickedAd = false
                callbackShowFailed(error.message)
                PreloadManager.getListener()
                    ?.onShowFail(adUnit, sceneId, ad.toAdInfo(), error.code, error.message)
                // After a failed display the ad cannot be reused: it destroys itself, and the
                // placement for the same scene is asked to preload a replacement.
                destroy()
                PreloadManager.getPlacement(placement)?.preload(sceneId, 1000, true)
            }

            override fun onAdDisplayed(ad: MaxAd) {
                log("show, onAdDisplayed")
                showing = true
                // Click state is reset on each impression, so hasClickAd reflects only the current
                // display.
                hasClickedAd = false
                PreloadManager.getListener()?.onAdImpression(adUnit, fromCache, null, sceneId, ad.toAdInfo())
                callbackShown()
            }

            override fun onAdHidden(ad: MaxAd) {
                log("show, onAdHidden")
                hasClickedAd = false
                showing = false
                callbackClose()
                destroy()
                PreloadManager.getPlacement(placement)?.preload(sceneId, 1000, true)
            }

            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                log("show, onUserRewarded")
                PreloadManager.getListener()?.onUserRewarded(adUnit, sceneId, ad.toAdInfo())
                callbackReward()
            }
        })

        log("show, start")
        try {
            srcAd?.showAd(activity)
        } catch (e: Exception) {
            // An exception from showAd becomes a show failure; showing is left unchanged because
            // no display event arrived.
            callbackShowFailed(e.message ?: "show exception")
        }
    }
}
