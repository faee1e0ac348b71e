/*
 * Base for a splash screen. It sets up an edge-to-edge view with all system bars hidden, runs the
 * subclass hooks, and then loads an AppLovin MAX app-open ad. The MAX listener callbacks report
 * each request, load, load failure, impression, click and display failure to AdTracker, tagged
 * with startType as the scene. Subclasses call showAd with callbacks, which are kept in fields and
 * fired later by onAdDisplayed, onAdDisplayFailed, onAdLoadFailed and onAdHidden. isAdShowing lets
 * onDestroy and onAdHidden agree on which of them destroys the ad.
 */
package com.fentalix.beetsshort.ui.base

import max.model.AdInfo
import app.ads.report.AdFormat
import app.ads.report.AdTracker
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewbinding.ViewBinding
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRequestListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.hjq.language.MultiLanguages
import com.fentalix.beetsshort.AppApplication
import logging.AppLogger

abstract class BaseSplashActivity<VB : ViewBinding> : AppCompatActivity(), MaxAdListener, MaxAdRequestListener {
    private var appOpenAd: MaxAppOpenAd? = null
    /**
     * Set in onAdRequestStarted; onAdLoaded subtracts it from the current elapsed time to get the
     * load duration.
     */
    private var requestStartTime: Long = 0L
    /**
     * True from onAdDisplayed until onAdHidden. While it is true, onDestroy leaves the ad alive
     * and onAdHidden destroys it instead.
     */
    private var isAdShowing = false

    private var onShown: (() -> Unit)? = null
    private var onFailed: (() -> Unit)? = null
    private var onHidden: (() -> Unit)? = null

    /**
     * The JVM setter is renamed so it does not clash with the explicit setStartType function,
     * which has the same JVM signature.
     */
    @set:JvmName("assignStartType")
    var startType: String = "normal_start"

    fun setStartType(type: String) { startType = type }

    fun isAdReady(): Boolean {
        return appOpenAd?.isReady == true
    }

    /**
     * Stores the callbacks before showing, because results arrive later through the listener
     * methods; each call replaces the callbacks stored by the previous one.
     */
    fun showAd(
        onDisplay: (() -> Unit)? = null,
        onDisplayFail: (() -> Unit)? = null,
        onNotReadyFallback: (() -> Unit)? = null,
        onAdClosedRecord: (() -> Unit)? = null
    ) {
        this.onShown = onDisplay
        this.onFailed = onDisplayFail
        this.onHidden = onAdClosedRecord
        if (isAdReady()) {
            appOpenAd?.showAd()
        } else {
            // Clearing onFailed stops a later onAdLoadFailed from running the display-fail
            // callback after the fallback has already run.
            this.onFailed = null
            onNotReadyFallback?.invoke()
        }
    }

    /** The cold-start form: a failed show goes on as a not-ready ad does. */
    fun showSplashAdOrNavigate(onReady: () -> Unit, onDismiss: () -> Unit, onNotReady: () -> Unit) =
        showAd(onReady, onNotReady, onNotReady, onDismiss)

    lateinit var binding: VB

    abstract fun createBinding(): VB
    abstract fun initViews()
    abstract fun initData()
    abstract fun initListeners()

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(MultiLanguages.attach(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 创建ViewBinding
        binding = createBinding()

        enableEdgeToEdge(SystemBarStyle.dark(Color.BLACK), SystemBarStyle.dark(Color.BLACK))
        setContentView(binding.root)
        // 设置系统栏行为
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // 隐藏系统栏
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())

        // 设置边缘到边缘的内边距
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // 初始化其他组件
        initViews()
        initData()
        initListeners()

        // The request listener is attached before loadAd so that onAdRequestStarted records the
        // start time of this first request.
        appOpenAd = MaxAppOpenAd(
            "YOUR_SPLASH_AD_UNIT_ID"
        ).apply {
            setRequestListener(this@BaseSplashActivity)
        }
        appOpenAd?.setListener(this)
        appOpenAd?.loadAd()
    }

    override fun onAdClicked(ad: MaxAd) {
        AppApplication.markClicked(true)
        // A null placement is reported as an empty string here and in the other tracking calls.
        AdTracker.trackAdClick(
            ad = AdInfo(
                adUnitId = "YOUR_SPLASH_AD_UNIT_ID",
                networkName = ad.networkName,
                networkPlacement = ad.networkPlacement,
                placement = ad.placement ?: "",
            ),
            autoClick = false,
            adFormat = AdFormat.Splash,
            scenesId = startType,
            channelId = "max"
        )
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        // The stored callback runs before the failure is tracked. It is null if showAd was never
        // called or found the ad not ready.
        onFailed?.invoke()
        AdTracker.trackShowFail(
            ad = AdInfo(
                adUnitId = "YOUR_SPLASH_AD_UNIT_ID",
                networkName = ad.networkName,
                networkPlacement = ad.networkPlacement,
                placement = ad.placement ?: "",
            ),
            adFormat = AdFormat.Splash,
            errorCode = error.code,
            error = error.message,
            scenesId = startType,
            channelId = "max"
        )
    }

    override fun onAdDisplayed(ad: MaxAd) {
        isAdShowing = true
        AdTracker.trackAdImpression(
            ad = AdInfo(
                adUnitId = "YOUR_SPLASH_AD_UNIT_ID",
                networkName = ad.networkName,
                networkPlacement = ad.networkPlacement,
                placement = ad.placement ?: "",
                revenue = ad.revenue
            ),
            cache = false,
            extras = null,
            adType = AdFormat.Splash,
            scenesId = startType,
            channelId = "max"
        )
        // The caller's onDisplay runs only after isAdShowing is set and the impression is tracked.
        onShown?.invoke()
    }

    override fun onAdHidden(ad: MaxAd) {
        AppLogger.info("switch_app_ad=onClose")
        isAdShowing = false
        onHidden?.invoke()
        // If the activity was destroyed while the ad was showing, onDestroy skipped destroying it,
        // so it is destroyed here.
        if (isDestroyed) appOpenAd?.destroy()
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        Log.e("AppLovinSdk", "onAdLoadFailed")
        AdTracker.trackLoadFail(
            placementId = "YOUR_SPLASH_AD_UNIT_ID",
            adFormat = AdFormat.Splash,
            errorCode = error.code,
            error = error.message,
            scenesId = startType,
            channelId = "max"
        )
        // onFailed is non-null only when showAd last ran with a ready ad, so a load failure before
        // any showAd reaches no caller callback.
        onFailed?.invoke()
    }

    override fun onAdLoaded(ad: MaxAd) {
        Log.e("AppLovinSdk", "onAdLoaded")
        // Example: a request started at 10,000 ms and loaded at 10,850 ms gives a cost of 850 ms.
        val cost = SystemClock.elapsedRealtime() - requestStartTime
        AdTracker.trackAdResponse(
            ad = AdInfo(
                adUnitId = "YOUR_SPLASH_AD_UNIT_ID",
                networkName = ad.networkName,
                networkPlacement = ad.networkPlacement,
                placement = ad.placement ?: "",
                revenue = ad.revenue,
            ),
            adType = AdFormat.Splash,
            scenesId = startType,
            channelId = "max",
            loadDuration = cost
        )
    }

    override fun onAdRequestStarted(adUnitId: String) {
        requestStartTime = SystemClock.elapsedRealtime()
        AdTracker.trackAdRequest(
            placement = "YOUR_SPLASH_AD_UNIT_ID",
            adType = AdFormat.Splash,
            scenesId = startType,
            channelId = "max"
        )
    }

    override fun onDestroy() {
        AppLogger.info("switch_app_ad=onDestroy")
        // While an ad is on screen, destroying it is left to onAdHidden.
        if (!isAdShowing) appOpenAd?.destroy()
        super.onDestroy()
    }
}
