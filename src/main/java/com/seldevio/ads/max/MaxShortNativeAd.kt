/*
 * Wraps one AppLovin MAX native ad unit. load fetches a single ad through a MaxNativeAdLoader
 * under a timeout. show and show2 render that ad into a container with a layout taken from
 * AdLayoutRegistry. An ad is shown once; after rendering it is no longer ready, and a preload of
 * the same placement is requested. Each stage is reported to the PreloadManager listener, and
 * loader callbacks that arrive after the timeout has fired are dropped.
 */
package com.seldevio.ads.max

import android.view.ViewGroup
import androidx.annotation.Keep
import app.preload.PreloadManager
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.seldevio.ads.ad.AdLayoutRegistry
import com.seldevio.ads.ad.ViewContainerAd
import max.bridge.MaxNativeAdListenerAdapter
import max.bridge.createNativeAdView
import max.bridge.toAdInfo
import max.model.AdInfo
import max.model.AdUnit
import max.model.DisplayCallback
import max.model.LoadCallback
import max.model.MediationProvider

/**
 * AppLovin Max 原生广告的实现类: show 按 placement 取注册的布局, show2 (全屏原生列表) 取 "fullNative" 布局
 */
@Keep
class MaxShortNativeAd(adUnit: AdUnit) : ViewContainerAd(adUnit) {
    private var loader: MaxNativeAdLoader? = null
    private var maxAd: MaxAd? = null
    private var shown = false
    private var displayCallback: DisplayCallback? = null

    override fun isReady(): Boolean {
        // Not ready once the ad is shown, when no ad is loaded, or when the loaded ad reports
        // itself expired. A missing nativeAd does not count as expired.
        return super.isReady() && !shown && maxAd != null && maxAd?.nativeAd?.isExpired != true
    }

    override fun destroy() {
        super.destroy()
        log("destroy")
        // The ad is released through its loader before the loader itself is destroyed.
        maxAd?.let { loader?.destroy(it) }
        loader?.destroy()
        loader = null
        maxAd = null
        displayCallback = null
    }

    override fun load(callback: LoadCallback?, timeout: Long) {
        log("load, timeout = $timeout")
        // A ready ad answers at once, without a new request.
        if (isReady()) {
            callback?.onAdReady(this)
            callback?.onLoadFinished(true, "")
            return
        }
        val ctx = PreloadManager.getAppContext()
        if (ctx == null) {
            callback?.onLoadFinished(false, "Context is null")
            return
        }

        // Any earlier ad and loader are released before a new loader is made, so at most one
        // loader is alive at a time.
        maxAd?.let { loader?.destroy(it) }
        loader?.destroy()
        maxAd = null
        val startTime = System.currentTimeMillis()
        loader = MaxNativeAdLoader(adUnit.id, ctx).apply {
            setNativeAdListener(object : MaxNativeAdListenerAdapter() {
                override fun onNativeAdLoaded(view: MaxNativeAdView?, maxAd: MaxAd) {
                    // After the timeout the caller has already received a failure, so a late
                    // success is ignored and maxAd stays null.
                    if (isTimeout) {
                        log("load, onNativeAdLoaded, but current is timeout, return")
                        return
                    }
                    this@MaxShortNativeAd.maxAd = maxAd
                    revenue = maxAd.revenue
                    PreloadManager.getListener()
                        ?.onAdResponse(adUnit, sceneId, maxAd.toAdInfo(), System.currentTimeMillis() - startTime)
                    callback?.onAdReady(this@MaxShortNativeAd)
                    callback?.onLoadFinished(true, "")
                    // Cancels the pending timeout so it cannot report a failure after this
                    // success.
                    timeoutHandler.removeCallbacksAndMessages(null)
                }

                override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                    if (isTimeout) {
                        log("load, onNativeAdLoadFailed, but current is timeout, return")
                        return
                    }
                    PreloadManager.getListener()?.onLoadFail(adUnit, sceneId, error.code, error.message)
                    callback?.onLoadFinished(false, error.message)
                    timeoutHandler.removeCallbacksAndMessages(null)
                }

                override fun onNativeAdClicked(maxAd: MaxAd) {
                    PreloadManager.getListener()?.onAdClick(adUnit, false, sceneId, maxAd.toAdInfo(), null)
                    displayCallback?.onClick()
                }
            })
        }
        PreloadManager.getListener()?.onAdRequest(adUnit, sceneId)
        loader?.loadAd()

        isTimeout = false
        timeoutHandler.removeCallbacksAndMessages(null)
        // Fires after timeout ms unless a loader callback cancels it. For example, a timeout of
        // 5000 gives the caller a "load time out" failure at 5 s, and any later loader callback
        // becomes a no-op.
        timeoutHandler.postDelayed({
            isTimeout = true
            callback?.onLoadFinished(false, "load time out")
        }, timeout)
    }

    override fun show(container: ViewGroup, params: HashMap<String, Any>?, sceneId: String, callback: DisplayCallback) {
        // Only show records the scene. show2 reports under whichever sceneId was set last.
        this.sceneId = sceneId
        render(container, params, placement, callback)
    }

    override fun show2(container: ViewGroup, params: HashMap<String, Any>?, callback: DisplayCallback) {
        render(container, params, "fullNative", callback)
    }

    private fun render(container: ViewGroup, params: HashMap<String, Any>?, layoutName: String, callback: DisplayCallback) {
        val ad = maxAd
        // Both a not-ready ad and a missing ad fail with code -1.
        if (!isReady() || ad == null) {
            PreloadManager.getListener()?.onShowFail(adUnit, sceneId, AdInfo(adUnit.id), -1, "ad is not ready")
            callback.onShowFailed("ad is not ready")
            return
        }
        displayCallback = callback
        // show uses the layout registered under this ad's placement, show2 the fixed "fullNative"
        // layout, both for MAX.
        val adView = AdLayoutRegistry.getLayout(layoutName, MediationProvider.MAX).createNativeAdView(container.context)
        loader?.render(adView, ad)
        // The container is cleared so it holds only this ad view.
        container.removeAllViews()
        container.addView(adView)
        // Marks the ad as used, so isReady turns false and a second show fails.
        shown = true
        PreloadManager.getListener()?.onAdImpression(adUnit, true, params, sceneId, ad.toAdInfo())
        PreloadManager.getListener()?.onAdRevenuePaid(adUnit, sceneId, ad.toAdInfo())
        callback.onShown()
        // Asks the placement to preload a replacement for this scene right after the impression.
        PreloadManager.getPlacement(placement)?.preload(sceneId, 1000, true)
    }
}
