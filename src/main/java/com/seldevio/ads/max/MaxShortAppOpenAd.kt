/*
 * Wraps an AppLovin MAX app open ad as a FullscreenAd. load returns at once if an ad is ready;
 * otherwise it replaces srcAd with a new MaxAppOpenAd, reports request, response and failure to
 * the PreloadManager listener, and races the SDK against a main-thread timeout. show puts new
 * listeners on the same srcAd, forwards click, impression and close to the fullscreen callbacks,
 * and after hide or display failure destroys the ad and has its placement preload again.
 */
package com.seldevio.ads.max

import android.app.Activity
import androidx.annotation.Keep
import app.preload.PreloadManager
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.seldevio.ads.ad.FullscreenAd
import max.bridge.toAdInfo
import max.bridge.MaxAdListenerAdapter
import max.model.AdCallback
import max.model.AdUnit
import max.model.LoadCallback

/**
 * Max 平台 App Open 广告实现
 */
@Keep
class MaxShortAppOpenAd(adUnit: AdUnit) : FullscreenAd(adUnit) {
    /**
     * True from onAdDisplayed until onAdHidden or onAdDisplayFailed.
     */
    private var isShowing = false
    private var srcAd: MaxAppOpenAd? = null

    override fun isShowing(): Boolean = isShowing

    override fun destroy() {
        super.destroy()
        log("destroy")
        srcAd?.destroy()
        srcAd = null
    }

    override fun isReady(): Boolean {
        // srcAd is null before the first load and after destroy, so both count as not ready.
        return super.isReady() && srcAd != null && srcAd!!.isReady
    }

    override fun load(callback: LoadCallback?, timeout: Long) {
        log("load, timeout = $timeout")
        // 如果广告已经准备好，直接回调成功
        if (isReady()) {
            log("load, ad is ready, callback success")
            callback?.onAdReady(this)
            callback?.onLoadFinished(true, "")
            return
        }
        // 没有 context 时直接回调失败
        if (PreloadManager.getAppContext() == null) {
            log("load, context is null, return")
            callback?.onLoadFinished(false, "")
            return
        }

        // Used to report load duration to onAdResponse.
        val startTime = System.currentTimeMillis()
        // The earlier, unready instance is destroyed before a new one is created so it is not left
        // alive.
        srcAd?.destroy()
        srcAd = MaxAppOpenAd(adUnit.id).apply {
            setListener(object : MaxAdListenerAdapter() {
                override fun onAdLoaded(ad: MaxAd) {
                    log("load, onAdLoaded")
                    // 关键：如果已超时，忽略当前的加载成功事件，直接返回
                    if (isTimeout) {
                        log("load, onAdLoaded, but current is timeout, return")
                        return
                    }
                    val adInfo = ad.toAdInfo()
                    revenue = adInfo.revenue
                    log("load, onAdLoaded, adInfo = $adInfo")
                    val listener = PreloadManager.getListener()
                    listener?.onAdResponse(
                        adUnit,
                        sceneId,
                        adInfo,
                        System.currentTimeMillis() - startTime
                    )
                    callback?.onAdReady(this@MaxShortAppOpenAd)
                    callback?.onLoadFinished(true, "")
                    isTimeout = false
                    // Cancels the pending timeout so it cannot report failure after this success.
                    timeoutHandler.removeCallbacksAndMessages(null)
                }

                override fun onAdLoadFailed(placementId: String, error: MaxError) {
                    log("load, onAdLoadFailed, error = $error")
                    // 关键：同样判断超时
                    if (isTimeout) {
                        log("load, onAdLoadFailed, but current is timeout, return")
                        return
                    }
                    val listener = PreloadManager.getListener()
                    listener?.onLoadFail(adUnit, sceneId, error.code, error.message)
                    callback?.onLoadFinished(false, error.message)
                    isTimeout = false
                    timeoutHandler.removeCallbacksAndMessages(null)
                }
            })
        }
        PreloadManager.getListener()?.onAdRequest(adUnit, sceneId)
        log("load start")
        srcAd?.loadAd()
        // 设置超时定时器
        isTimeout = false
        timeoutHandler.removeCallbacksAndMessages(null)
        timeoutHandler.postDelayed({
            log("load timeout")
            isTimeout = true
            callback?.onLoadFinished(false, "load time out")
        }, timeout)
    }

    override fun show(activity: Activity, callback: AdCallback?) {
        log("show")
        // Registered before the ready check so callbackShowFailed can reach this callback.
        addFullscreenDisplayCallback(callback)
        if (!isReady()) {
            log("show, ad is not ready, callback show failed")
            callbackShowFailed("ad is not ready")
            return
        }
        // Revenue goes only to the PreloadManager listener, not to the fullscreen callbacks.
        srcAd?.setRevenueListener { ad ->
            val listener = PreloadManager.getListener()
            listener?.onAdRevenuePaid(this.adUnit, this.sceneId, ad.toAdInfo())
        }
        // Takes the place of the listener set in load for this instance.
        srcAd?.setListener(object : MaxAdListenerAdapter() {
            override fun onAdClicked(ad: MaxAd) {
                log("show, onAdClicked")
                PreloadManager.getListener()?.let {
                    it.onAdClick(adUnit, true, sceneId, ad.toAdInfo(), null)
                }
                callbackClick()
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                isShowing = false
                log("show, onAdDisplayFailed, error = ${error.message}")
                callbackShowFailed(error.message)
                val preloadManager = PreloadManager
                preloadManager.getListener()?.let {
                    it.onShowFail(
                        adUnit,
                        sceneId,
                        ad.toAdInfo(),
                        error.code,
                        error.message
                    )
                }
                // Runs after callbackShowFailed has notified and cleared the callbacks; it
                // releases srcAd, then the placement found by name preloads for the same scene.
                destroy()
                preloadManager
                    .getPlacement(this@MaxShortAppOpenAd.placement)
                    ?.preload(this@MaxShortAppOpenAd.sceneId, 1000, true)
            }

            override fun onAdDisplayed(ad: MaxAd) {
                isShowing = true
                log("show, onAdDisplayed")
                PreloadManager.getListener()?.onAdImpression(adUnit, true, null, sceneId, ad.toAdInfo())
                callbackShown()
            }

            override fun onAdHidden(ad: MaxAd) {
                isShowing = false
                log("show, onAdHidden")
                // Callbacks are notified and cleared before destroy releases srcAd; the placement
                // then preloads a new ad for the same scene.
                callbackClose()
                destroy()
                PreloadManager.getPlacement(this@MaxShortAppOpenAd.placement)
                    ?.preload(this@MaxShortAppOpenAd.sceneId, 1000, true)
            }
        })
        log("show, start")
        // An exception from showAd becomes a show failure with an empty message, which also clears
        // the callbacks.
        try {
            srcAd?.showAd()
        } catch (e: Exception) {
            callbackShowFailed("")
        }
    }
}
