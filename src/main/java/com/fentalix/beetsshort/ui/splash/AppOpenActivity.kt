/*
 * Shows a full-screen splash that waits a configured number of seconds for a fullscreen ad, then
 * closes itself. onCreate sets up the views and blocks back navigation. It then starts three
 * things together: a progress animation, an ad load through AdShowHelper and a
 * SplashCountDownTimer. The flags paused, adShowStarted and timeoutReached, together with
 * loadedAd, are shared by the load callbacks, the lifecycle methods and the timer, and they decide
 * whether showAd or finishSplash runs. The adShowStarted guard lets the ad be shown at most once,
 * and every exit goes through finishSplash.
 */
package com.fentalix.beetsshort.ui.splash

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ads.AdShowHelper
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig
import com.seldevio.ads.ad.BaseAd
import com.seldevio.ads.ad.FullscreenAd
import max.model.AdCallback
import max.model.LoadCallback
import ui.binding.SplashBinding
import app.ads.report.AdFormat
import app.ads.report.AdTracker
import logging.AppLogger
import delegate.ActivityExtras

class AppOpenActivity : AppCompatActivity() {

    /**
     * Scene id read from the intent extra "switch_app" through IntentExtraDelegate; it is passed
     * to the ad load, stamped on the loaded ad and used in tracking.
     */
    private val sceneId: String by ActivityExtras.extra(this, IntentExtraDelegate("switch_app", ""))

    private lateinit var mViewBinding: SplashBinding
    /**
     * splashWaitAdTime is converted from seconds; e.g. 5 gives a 5000 ms splash and, on the next
     * line, a 4500 ms load timeout.
     */
    private val splashDurationMs = MVVideoConfig.splashWaitAdTime * 1000L
    private val adLoadTimeoutMs = splashDurationMs - 500

    // 开屏超时倒计时与进度条动画
    private var countDownTimer: CountDownTimer? = null
    private var progressAnimator: ValueAnimator? = null

    // 页面是否处于暂停状态、广告是否已开始展示
    internal var paused: Boolean = false
    /**
     * Set once showAd commits to showing; every show path checks it so the ad is not shown twice.
     */
    internal var adShowStarted: Boolean = false

    // 倒计时是否已结束、已加载完成的广告
    internal var timeoutReached: Boolean = false
    /**
     * Non-null once onAdReady receives a FullscreenAd; the timer and onResume use it to choose
     * between showing and closing.
     */
    internal var loadedAd: FullscreenAd? = null

    private fun loadAd(startTime: Long) {
        AppLogger.log("开始加载广告...")

        // The load is given adLoadTimeoutMs, 500 ms less than the splash duration.
        AdShowHelper.showSplashAd(sceneId, adLoadTimeoutMs, object : LoadCallback {
            override fun onLoadFinished(success: Boolean, msg: String) {
                AppLogger.log("广告加载完成: success=$success, msg=$msg")
                // 如果加载失败且已超时，直接关闭
                if (!success && timeoutReached && !isFinishing) {
                    finishSplash(false)
                }
            }

            override fun onAdReady(ad: BaseAd) {
                if (ad !is FullscreenAd) return
                AppLogger.log("广告加载成功: $ad")
                // 保存广告引用
                ad.sceneId = sceneId
                loadedAd = ad

                // An ad ready under 1000 ms after startTime waits out the rest of that second;
                // e.g. ready at 300 ms gives a 700 ms delay.
                val minIntervalMs = 1000L
                val elapsedTime = SystemClock.elapsedRealtime() - startTime

                // 处理延迟展示逻辑
                if (elapsedTime < minIntervalMs && !timeoutReached) {
                    val delayMs = minIntervalMs - elapsedTime
                    AppLogger.log("广告加载太快，延迟${delayMs}ms后展示")
                    // Conditions are rechecked when the runnable runs, since the activity may have
                    // paused, timed out, finished or shown the ad meanwhile.
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (!paused && !timeoutReached && !isFinishing && !adShowStarted) showAd()
                    }, delayMs)
                } else {
                    // Otherwise it shows immediately when in the foreground and before the
                    // timeout; a paused activity leaves the show to onResume.
                    if (!paused && !timeoutReached && !isFinishing && !adShowStarted) showAd()
                }
            }
        })
    }

    /**
     * 注册返回键策略
     */
    private fun registerBackCallback() {
        // 禁用返回键和手势返回
        onBackPressedDispatcher.addCallback(this, BackPressCallback())
    }

    private fun initViews() {
        mViewBinding = SplashBinding.inflate(layoutInflater)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.BLACK),
            navigationBarStyle = SystemBarStyle.dark(Color.BLACK)
        )
        setContentView(mViewBinding.root)
        WindowCompat.getInsetsController(window, window.decorView).apply {
            hide(WindowInsetsCompat.Type.systemBars())
        }
        // Root padding follows the system bar insets; the insets are returned unconsumed so child
        // views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(mViewBinding.root) {v,insets-> applyInsets(v,insets)}
    }

    /**
     * 将系统栏的 insets 作为根视图的 padding。
     */
    private fun applyInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val safeInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(safeInsets.left, safeInsets.top, safeInsets.right, safeInsets.bottom)
        return insets
    }

    internal fun showAd() {
        // Timer and progress are stopped before the guard, so the countdown cannot call
        // finishSplash while the ad is on screen.
        countDownTimer?.cancel()
        progressAnimator?.cancel()
        if (adShowStarted) return
        adShowStarted = true
        // Closing the ad ends the splash as shown; a display error ends it as not shown, which is
        // tracked.
        loadedAd?.show(this, object : AdCallback {
            override fun onClosed() {
                AppLogger.log("广告被关闭")
                finishSplash(true)
            }

            override fun onAdShown() {
                AppLogger.log("广告展示成功")
            }

            override fun onAdClicked() {
                AppLogger.log("广告被点击")
            }

            override fun onAdError(msg: String) {
                AppLogger.log("广告展示失败")
                finishSplash(false)
            }

            override fun onAdLoaded() {}

            fun onManuallyClosed() {
                AppLogger.log("onManuallyClose")
            }

            override fun onAdRewarded() {
                AppLogger.log("onRewarded")
            }
        })
    }

    /**
     * 显示进度条，并在开屏等待时长内从 0 动画到 99。
     */
    private fun startProgressAnimation() {
        mViewBinding.splashPb.visibility = View.VISIBLE
        // Runs from 0 to 99 over the splash duration; the decelerating interpolator moves fast at
        // first and slows near the end.
        progressAnimator = ValueAnimator.ofInt(0, 99).apply {
            interpolator = DecelerateInterpolator()
            duration = MVVideoConfig.splashWaitAdTime * 1000L
            addUpdateListener { mViewBinding.splashPb.progress = it.animatedValue as Int }
            start()
        }
    }

    /**
     * 依次启动进度条动画、广告加载和超时倒计时。
     */
    private fun startSplashFlow() {
        // One timestamp feeds both the fast-load delay in loadAd and the countdown, so both
        // measure from the same moment.
        val startTime = SystemClock.elapsedRealtime()
        startProgressAnimation()
        loadAd(startTime)
        startCountDown(startTime)
    }

    /**
     * 开屏超时倒计时，时长扣除自 startTime 起已经过去的时间。
     */
    private fun startCountDown(startTime: Long) {
        countDownTimer?.cancel()
        val elapsedTime = SystemClock.elapsedRealtime() - startTime
        // Time already spent since startTime is subtracted, and any earlier timer was cancelled
        // above; e.g. a 5000 ms splash with 15 ms elapsed starts a 4985 ms timer.
        val remainingMillis = splashDurationMs - elapsedTime
        countDownTimer = SplashCountDownTimer(remainingMillis, this).start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        registerBackCallback()
        startSplashFlow()
    }

    /**
     * 取消倒计时和进度条动画并释放引用。
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null

        // Listeners are removed first so the animator no longer writes progress into the binding
        // after destruction.
        progressAnimator?.removeAllUpdateListeners()
        progressAnimator?.cancel()
        progressAnimator = null

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // While paused, both the delayed show and the timer skip showing; if the timer expires
        // now, it closes the splash instead.
        paused = true
    }

    override fun onResume() {
        super.onResume()
        paused = false
        // 广告已加载但还未展示时，回到前台立即展示
        if (loadedAd != null && !adShowStarted && !isFinishing) {
            showAd()
        }
    }

    fun finishSplash(adShown: Boolean) {
        // 终止倒计时和进度条动画
        countDownTimer?.cancel()
        progressAnimator?.cancel()
        // Only the not-shown outcome is tracked, with the reason "not_show_not_ready".
        if (!adShown) {
            AdTracker.trackSceneReach(
                AdFormat.Splash,
                sceneId,
                "not_show_not_ready"
            )
        }
        // finish runs first, and the fade pair set below applies to this closing activity.
        finish()
        // 退出过渡动画
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // API 34 and above uses overrideActivityTransition; older versions fall back to the
            // deprecated overridePendingTransition with the same animations.
            overrideActivityTransition(
                OVERRIDE_TRANSITION_CLOSE,
                R.anim.page_fade_in,
                R.anim.page_fade_out
            )
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(R.anim.page_fade_in, R.anim.page_fade_out)
        }
    }
}
