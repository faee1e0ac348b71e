/*
 * Holds the AdCallback listeners of a fullscreen ad and sends each display event to all of them. A
 * callback is added once even if passed again. Close and show failure end a display and clear the
 * list; click, reward, shown and manual close keep it, so later events reach the same listeners.
 * destroy also clears it.
 */
package com.seldevio.ads.ad

import max.model.AdCallback
import max.model.AdUnit

/**
 * 全屏广告基于 AdCallback 分发的基类
 */
abstract class FullscreenCallbackAd(adUnit: AdUnit) : BaseAd(adUnit) {

    /**
     * 全屏展示相关的回调列表
     */
    protected val fullscreenDisplayCallbacks = mutableListOf<AdCallback>()

    fun addFullscreenDisplayCallback(callback: AdCallback?) {
        if (callback != null && !fullscreenDisplayCallbacks.contains(callback)) {
            fullscreenDisplayCallbacks.add(callback)
        }
    }

    override fun destroy() {
        super.destroy()
        fullscreenDisplayCallbacks.clear()
    }

    protected fun callbackClick() {
        for (cb in fullscreenDisplayCallbacks) {
            cb.onAdClicked()
        }
    }

    protected fun callbackClose() {
        for (cb in fullscreenDisplayCallbacks) {
            cb.onClosed()
        }
        fullscreenDisplayCallbacks.clear()
    }

    /**
     * Unlike callbackClose, keeps the list, so a later close or failure still reaches these
     * callbacks.
     */
    protected fun callbackManuallyClose() {
        for (cb in fullscreenDisplayCallbacks) {
            cb.onClosed()
        }
    }

    protected fun callbackReward() {
        for (cb in fullscreenDisplayCallbacks) {
            cb.onAdRewarded()
        }
    }

    protected fun callbackShowFailed(msg: String) {
        for (cb in fullscreenDisplayCallbacks) {
            cb.onAdError(msg)
        }
        fullscreenDisplayCallbacks.clear()
    }

    protected fun callbackShown() {
        for (cb in fullscreenDisplayCallbacks) {
            cb.onAdShown()
        }
    }
}
