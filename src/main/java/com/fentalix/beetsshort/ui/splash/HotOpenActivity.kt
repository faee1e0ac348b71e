/*
 * Runs a foreground-return ad screen. A progress bar fills while a one-second poll checks whether
 * an ad is ready. If the page is visible, the ad is shown; otherwise the screen closes once the
 * configured wait has passed. The timer, the animator and the main-thread handler are shared
 * state: finishSplash cancels the timer and animator, and onDestroy releases all three. The paused
 * flag, kept current by onPause and onResume, decides whether a ready ad may be shown.
 */
package com.fentalix.beetsshort.ui.splash

import app.ads.report.AdFormat
import app.ads.report.AdTracker
import android.animation.ValueAnimator
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.app.ext.lazyWith
import com.fentalix.beetsshort.ui.base.BaseSplashActivity
import com.fentalix.beetsshort.util.mmkv.AdConfig
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig
import ui.binding.SplashBinding
import app.util.AppLogger

class HotOpenActivity : BaseSplashActivity<SplashBinding>() {
    private val scenesIdHotOpen by lazyWith("switch_app","")
    private var countDownTimer: CountDownTimer? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Written only by onPause and onResume, and read through isPaused.
     */
    private var paused = false
    private var startTime = 0L
    private var progressAnimator: ValueAnimator? = null
    
    override fun createBinding(): SplashBinding {
        return SplashBinding.inflate(layoutInflater)
    }
    
    override fun initViews() {
        // Passes the scene id to the base class; finishSplash later reads startType from it for
        // tracking.
        setStartType(scenesIdHotOpen)
        startSplashProgress()
        countDownTimer?.cancel()
        // A Long.MAX_VALUE duration means the timer never ends on its own, so onFinish stays
        // empty. Every exit must cancel it explicitly.
        countDownTimer = object : CountDownTimer(Long.MAX_VALUE, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // If an ad is ready but the page is paused, the tick returns without cancelling.
                // The next tick tries again, and the timeout check is skipped meanwhile.
                if (isAdReady()) {
                    // 页面不可见时不展示广告
                    if (!isPaused) {
                        countDownTimer?.cancel()
                        AppLogger.logAds("show_switch_app_ad")
                        showAd(
                            onDisplay = {
                                AppLogger.logAds("switch_app_ad=onDisplay")
                                mainHandler.postDelayed({ finishSplash(true) }, 1000)
                            },
                            onDisplayFail = {
                                AppLogger.logAds("switch_app_ad=onDisplayFailed")
                                finishSplash(false)
                            },
                            onNotReadyFallback = {
                                AppLogger.logAds("switch_app_ad=notReady")
                                finishSplash(false)
                            },
                            onAdClosedRecord = {
                                AdConfig.switchAppLastShowTime = System.currentTimeMillis()
                                finishSplash(true)
                            }
                        )
                    }
                    return
                }
                // Elapsed seconds are the time used from the huge duration. For example, 3000 ms
                // in, the remaining time is MAX minus 3000, so this gives 3.
                val elapsedSeconds = ((Long.MAX_VALUE - millisUntilFinished) / 1000).toInt()
                if (elapsedSeconds >= MVVideoConfig.splashWaitAdTime) {
                    countDownTimer?.cancel()
                    AppLogger.logAds("switch_app_ad=timeEnd")
                    finishSplash(false)
                }
            }
            override fun onFinish() {}
        }.also { it.start() }
    }
    
    override fun initListeners() {
        // 无手动点击入口，使用自动展示
    }
    
    override fun initData() {
        // 无需加载
    }
    
    // 拦截返回键
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    // 页面销毁时清理CountDownTimer、Handler和进度动画
    override fun onDestroy() {
        mainHandler.removeCallbacksAndMessages(null)
        countDownTimer?.cancel()
        countDownTimer = null
        progressAnimator?.removeAllUpdateListeners()
        progressAnimator?.cancel()
        progressAnimator = null
        super.onDestroy()
    }
    
    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }
    
    fun finishSplash(showAd: Boolean) {
        countDownTimer?.cancel()
        progressAnimator?.cancel()
        if (!showAd) {
            // Only a close without showing an ad is tracked.
            AdTracker.trackSceneReach(AdFormat.Splash, startType, "not_show_not_ready")
        }
        finish()
        if (Build.VERSION.SDK_INT >= 34) {
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, R.anim.page_fade_in, R.anim.page_fade_out)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(R.anim.page_fade_in, R.anim.page_fade_out)
        }
    }

    private fun startSplashProgress() {
        startTime = System.currentTimeMillis()
        binding.splashPb.visibility = View.VISIBLE
        // Fills from 0 to 99 over the same wait as the timeout, so a value of 5 gives a 5000 ms
        // bar that ends when the poll gives up.
        progressAnimator = ValueAnimator.ofInt(0, 99).apply {
            duration = MVVideoConfig.splashWaitAdTime * 1000L
            addUpdateListener { updateProgress(it) }
        }
        progressAnimator?.start()
    }

    private fun updateProgress(it: ValueAnimator) {
        val value = it.animatedValue as Int
        binding.splashPb.progress = value
    }

    /**
     * Exposes the lifecycle flag to the tick callback, which blocks display while the page is not
     * in the foreground.
     */
    val isPaused: Boolean
        get() = paused
}
