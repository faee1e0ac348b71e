package com.seldevio.ads.max

import android.app.Activity
import ads.event.AdEventCallback
import androidx.annotation.Keep
import app.preload.PreloadManager
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.seldevio.ads.ad.FullscreenAd
import max.bridge.MaxAdInfoMapper
import max.bridge.MaxAdListenerAdapter
import max.model.AdCallback
import max.model.AdUnit
import max.model.LoadCallback

/**
 * Max 平台 App Open 广告实现
 */
@Keep
class MaxShortAppOpenAd(adUnit: AdUnit) : FullscreenAd(adUnit) {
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
        return super.isReady() && srcAd != null && srcAd!!.isReady
    }

    override fun load(callback: LoadCallback?, timeout: Long) {
        log("load, timeout = $timeout")
        // 如果广告已经准备好，直接回调成功
        if (isReady()) {
            log("load, ad is ready, callback success")
            callback?.onLoaded(this)
            callback?.onResult(true)
            return
        }
        // 没有 context 时直接回调失败
        if (PreloadManager.appContext == null) {
            log("load, context is null, return")
            callback?.onResult(false)
            return
        }

        val startTime = System.currentTimeMillis()
        srcAd = MaxAppOpenAd(adUnit.id).apply {
            setListener(object : MaxAdListenerAdapter() {
                override fun onAdLoaded(ad: MaxAd) {
                    log("load, onAdLoaded")
                    // 关键：如果已超时，忽略当前的加载成功事件，直接返回
                    if (isTimeout) {
                        log("load, onAdLoaded, but current is timeout, return")
                        return
                    }
                    val adInfo = MaxAdInfoMapper.toAdInfo(ad)
                    revenue = adInfo.revenue
                    log("load, onAdLoaded, adInfo = $adInfo")
                    val listener = PreloadManager.listener
                    listener?.onLoaded(
                        adUnit,
                        sceneId,
                        adInfo,
                        System.currentTimeMillis() - startTime
                    )
                    callback?.onLoaded(this@MaxShortAppOpenAd)
                    callback?.onResult(true)
                    isTimeout = false
                    timeoutHandler.removeCallbacksAndMessages(null)
                }

                override fun onAdLoadFailed(placementId: String, error: MaxError) {
                    log("load, onAdLoadFailed, error = $error")
                    // 关键：同样判断超时
                    if (isTimeout) {
                        log("load, onAdLoadFailed, but current is timeout, return")
                        return
                    }
                    val listener = PreloadManager.listener
                    listener?.onLoadFailed(adUnit, sceneId, error.code, error.message)
                    callback?.onResult(false, error.message)
                    isTimeout = false
                    timeoutHandler.removeCallbacksAndMessages(null)
                }
            })
        }
        PreloadManager.listener?.onLoadStart(adUnit, sceneId)
        log("load start")
        srcAd?.loadAd()
        // 设置超时定时器
        isTimeout = false
        timeoutHandler.removeCallbacksAndMessages(null)
        timeoutHandler.postDelayed({
            log("load timeout")
            isTimeout = true
            callback?.onResult(false, "load time out")
        }, timeout)
    }

    override fun show(activity: Activity, callback: AdCallback?) {
        log("show")
        addFullscreenDisplayCallback(callback)
        if (!isReady()) {
            log("show, ad is not ready, callback show failed")
            callbackShowFailed("ad is not ready")
            return
        }
        srcAd?.setRevenueListener { ad ->
            val listener = PreloadManager.listener
            listener?.onRevenue(this.adUnit, this.sceneId, MaxAdInfoMapper.toAdInfo(ad))
        }
        srcAd?.setListener(object : MaxAdListenerAdapter() {
            override fun onAdClicked(ad: MaxAd) {
                log("show, onAdClicked")
                PreloadManager.listener?.let {
                    AdEventCallback.AdClickReporter.reportClick(
                        it,
                        adUnit,
                        true,
                        sceneId,
                        MaxAdInfoMapper.toAdInfo(ad)
                    )
                }
                callbackClick()
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                isShowing = false
                log("show, onAdDisplayFailed, error = ${error.message}")
                callbackShowFailed(error.message)
                val preloadManager = PreloadManager
                preloadManager.listener?.let {
                    it.onShowFailed(
                        adUnit,
                        sceneId,
                        MaxAdInfoMapper.toAdInfo(ad),
                        error.code,
                        error.message
                    )
                }
                destroy()
                preloadManager
                    .getPlacement(this@MaxShortAppOpenAd.placement)
                    ?.scheduleClose(this@MaxShortAppOpenAd.sceneId, 1000, true)
            }

            override fun onAdDisplayed(ad: MaxAd) {
                isShowing = true
                log("show, onAdDisplayed")
                PreloadManager.listener?.onShown(adUnit, true, null, sceneId, MaxAdInfoMapper.toAdInfo(ad))
                callbackShown()
            }

            override fun onAdHidden(ad: MaxAd) {
                isShowing = false
                log("show, onAdHidden")
                callbackClose()
                destroy()
                PreloadManager.getPlacement(this@MaxShortAppOpenAd.placement)
                    ?.scheduleClose(this@MaxShortAppOpenAd.sceneId, 1000, true)
            }
        })
        log("show, start")
        try {
            srcAd?.showAd()
        } catch (e: Exception) {
            callbackShowFailed("")
        }
    }
}
