/*
 * Base for every ad wrapper. It keeps the AdUnit, its priority, placement, scene and last revenue,
 * and gives subclasses defaults to override for readiness, showing, clicks and destroy. Subclasses
 * run loading and use isTimeout with the main-looper timeoutHandler to time it out.
 */
package com.seldevio.ads.ad

import android.os.Handler
import android.os.Looper
import app.preload.ShortLog
import max.model.AdUnit
import max.model.LoadCallback

/**
 * 所有广告的基类。
 */
abstract class BaseAd(val adUnit: AdUnit) {
    /** 广告单元位次 */
    val priority: Int = adUnit.priority
    var placement: String = ""
    var sceneId: String = "preload"
    var revenue: Double = 0.0

    protected var isTimeout = false
    protected val timeoutHandler = Handler(Looper.getMainLooper())

    /**
     * 是否可展示
     */
    open fun isReady(): Boolean = true

    /**
     * 加载/准备广告
     * @param timeout 超时时间 (毫秒)
     */
    abstract fun load(callback: LoadCallback?, timeout: Long = 50_000L)

    /** 释放资源 */
    open fun destroy() {
    }

    protected fun log(msg: String) {
        ShortLog.log("[${this}][$sceneId] -> $msg")
    }

    open fun revenue(): Double = revenue

    /**
     * 是否正在展示中
     */
    open fun isShowing(): Boolean = false

    open fun hasClickAd(): Boolean = false

    override fun toString(): String {
        // hashCode is included so two wrappers of the same unit stay distinct in log lines.
        return "${this::class.java.simpleName}[${hashCode()}](id=${adUnit.id},name=${adUnit.name})"
    }
}
