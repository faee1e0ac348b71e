/*
 * Wraps an AppLovin Max interstitial as a fullscreen ad: load() builds a fresh MaxInterstitialAd,
 * reports request, response or failure to the PreloadManager listener, and races the SDK result
 * against a timeout posted on timeoutHandler. show() then replaces the load listener with one that
 * tracks the click and showing flags and forwards impression, click, close and failure events to
 * both the listener and the registered display callbacks. After a close or display failure the ad
 * destroys itself and asks its placement to preload again for the same scene, so one loaded
 * instance is shown at most once.
 */
package com.seldevio.ads.max

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import app.preload.PreloadManager
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.seldevio.ads.ad.FullscreenParamsAd
import max.bridge.toAdInfo
import max.bridge.MaxAdListenerAdapter
import max.model.AdCallback
import max.model.AdRequestParams
import max.model.AdUnit
import max.model.LoadCallback

/**
 * AppLovin Max   全屏插屏广告的实现类
 */
@Keep
internal class MaxShortInterstitialAd(adUnit: AdUnit) : FullscreenParamsAd(adUnit) {
    // AppLovin Max 全屏插屏广告实例
    private var mInterstitialAd: MaxInterstitialAd? = null

    // 主线程 Handler，销毁时清空其中的回调
    private val mMainHandler = Handler(Looper.getMainLooper())

    override fun destroy() {
        // Drops pending main-thread callbacks first, so none of them run against the released ad.
        mMainHandler.removeCallbacksAndMessages(null)
        super.destroy()
        log("destroy")
        mInterstitialAd?.destroy()
        // Nulling the field makes isReady() false until the next successful load.
        mInterstitialAd = null
    }

    // --- 状态标识 ---
    
    // 标记广告是否被点击
    private var mIsAdClicked = false
    
    // 标记广告是否正在显示
    private var mIsAdShowing = false

    override fun hasClickAd(): Boolean {
        return mIsAdClicked
    }

    override fun isReady(): Boolean {
        // Ready only when the base class agrees and the Max instance itself reports a loaded ad.
        return super.isReady() && mInterstitialAd != null && mInterstitialAd?.isReady == true
    }

    override fun isShowing(): Boolean {
        return mIsAdShowing
    }

    // --- 加载实现 ---

    override fun load(callback: LoadCallback?, timeout: Long) {
        log("load, timeout = $timeout")
        // An already loaded ad is reported as success at once, without a new request or timer.
        if (isReady()) {
            log("load, ad is ready, callback success")
            callback?.onAdReady(this)
            callback?.onLoadFinished(true, "")
            return
        }

        val activity = PreloadManager.getAppContext()
        // With no context the load fails immediately, before any timeout is armed.
        if (activity == null) {
            log("load, activity is null, callback failed")
            callback?.onLoadFinished(false, "Context is null")
            return
        }

        val startTime = System.currentTimeMillis()
        
        // Any earlier instance is destroyed so only the newest request is kept and later shown.
        mInterstitialAd?.destroy()
        mInterstitialAd = null
        // 创建 AppLovin Max 的全屏插屏广告实例
        val adInfo = MaxInterstitialAd(adUnit.id)
        
        adInfo.setListener(object : MaxAdListenerAdapter() {
            // 广告加载成功的回调
            override fun onAdLoaded(ad: MaxAd) {
                log("load, onAdLoaded")
                // Once the timer has reported failure, a late success is ignored, so the callback
                // gets only one onLoadFinished.
                if (isTimeout) {
                    log("load, onAdLoaded, but current is timeout, return")
                    return
                }
                
                val adInfo = ad.toAdInfo()
                // Keeps the revenue from the loaded ad on this object.
                revenue = adInfo.revenue
                log("load, onAdLoaded, adInfo = $adInfo")
                PreloadManager.getListener()?.onAdResponse(
                    adUnit,
                    sceneId,
                    adInfo,
                    System.currentTimeMillis() - startTime
                )
                
                callback?.onAdReady(this@MaxShortInterstitialAd)
                callback?.onLoadFinished(true, "")
                isTimeout = false
                // Cancels the pending timeout so it cannot report failure after this success.
                timeoutHandler.removeCallbacksAndMessages(null)
            }

            // 广告加载失败的回调
            override fun onAdLoadFailed(placementId: String, error: MaxError) {
                log("load, onAdLoadFailed, error = $error")
                // A late failure after the timeout is dropped for the same reason as a late
                // success.
                if (isTimeout) {
                    log("load, onAdLoadFailed, but current is timeout, return")
                    return
                }
                
                PreloadManager.getListener()?.onLoadFail(
                    adUnit,
                    sceneId,
                    error.code,
                    error.message
                )
                
                callback?.onLoadFinished(false, error.message)
                isTimeout = false
                timeoutHandler.removeCallbacksAndMessages(null)
            }
        })

        PreloadManager.getListener()?.onAdRequest(adUnit, sceneId)
        log("load start")
        adInfo.loadAd()
        this.mInterstitialAd = adInfo

        // 设置超时处理
        isTimeout = false
        // Removes a timer left from an earlier load so only this request's timeout is armed. With
        // timeout = 5000 and no SDK result within 5 s, the callback receives false with "load time
        // out" and later results are ignored.
        timeoutHandler.removeCallbacksAndMessages(null)
        timeoutHandler.postDelayed({
            log("load timeout")
            isTimeout = true
            callback?.onLoadFinished(false, "load time out")
        }, timeout)
    }

    // --- 展示实现 ---

    // 简化的展示接口
    fun show(activity: Activity, callback: AdCallback?) {
        // Shows without impression params or request params.
        show(activity, null, null, callback)
    }

    override fun show(
        activity: Activity,
        adParams: HashMap<String, Any>?,
        adRequestParams: AdRequestParams?,
        callback: AdCallback?
    ) {
        log("show")
        // The callback is registered before the readiness check so that the not-ready failure also
        // reaches it.
        addFullscreenDisplayCallback(callback)
        
        if (!isReady()) {
            log("show, ad is not ready, callback show failed")
            callbackShowFailed("ad is not ready")
            return
        }

        // 设置收益回调，用于上报广告收益数据
        mInterstitialAd?.setRevenueListener { ad ->
            PreloadManager.getListener()?.onAdRevenuePaid(adUnit, sceneId, ad.toAdInfo())
        }
        
        // 设置回调监听器
        mInterstitialAd?.setListener(object : MaxAdListenerAdapter() {
            // 广告点击回调
            override fun onAdClicked(ad: MaxAd) {
                log("show, onAdClicked")
                // Stays true until the next display, close or display failure resets it;
                // hasClickAd() reads it.
                mIsAdClicked = true
                PreloadManager.getListener()?.onAdClick(
                    adUnit,
                    false,
                    sceneId,
                    ad.toAdInfo(),
                    null
                )
                callbackClick()
            }

            // 广告展示失败回调
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                log("show, onAdDisplayFailed, error = ${error.message}")
                mIsAdShowing = false
                mIsAdClicked = false
                PreloadManager.getListener()?.onShowFail(
                    adUnit,
                    sceneId,
                    ad.toAdInfo(),
                    error.code,
                    error.message
                )
                
                // After reporting, the instance is destroyed and the placement is asked to preload
                // the same scene again, so a failed ad is never retried.
                callbackShowFailed(error.message)
                // 展示失败后销毁广告实例
                destroy()
                PreloadManager.getPlacement(placement)?.preload(sceneId, 1000, true)
            }

            // 广告开始展示回调
            override fun onAdDisplayed(ad: MaxAd) {
                log("show, onAdDisplayed")
                mIsAdShowing = true
                // Clears any click left from an earlier showing so hasClickAd() reflects only this
                // one.
                mIsAdClicked = false
                PreloadManager.getListener()?.onAdImpression(
                    adUnit,
                    true,
                    adParams,
                    sceneId,
                    ad.toAdInfo()
                )
                
                callbackShown()
            }

            // 广告关闭回调
            override fun onAdHidden(ad: MaxAd) {
                log("show, onAdHidden")
                // Both flags are reset before callbackClose(), so code run from that callback sees
                // the ad as closed and unclicked.
                mIsAdShowing = false
                mIsAdClicked = false
                callbackClose()
                // 关闭后销毁广告实例
                destroy()
                PreloadManager.getPlacement(placement)?.preload(sceneId, 1000, true)
            }
        })

        log("show, start")
        // A thrown exception from showAd is turned into a show failure; unlike onAdDisplayFailed,
        // the instance is not destroyed here.
        try {
            mInterstitialAd?.showAd(activity)
        } catch (e: Exception) {
            log("show, exception = ${e.message}")
            callbackShowFailed(e.message ?: "show exception")
        }
    }
}
