/*
 * Loads one MAX native ad at a time for a scene, shows it in a FrameLayout and reports its
 * lifecycle to the PreloadManager listener. The constructor creates the loader, attaches a
 * listener and requests an ad immediately. Each loaded ad replaces and destroys the previous one
 * and is shown at once if a container was given; otherwise the caller must call showAd. showAd
 * swaps an expired ad for a new load, inflates the default layout, renders the ad and reports
 * impression and revenue after the view is posted. destroy releases the current ad and the loader.
 */
package app.ads.report

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import analytics.AnalyticsHub
import analytics.EventName
import analytics.ParamKey
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.fentalix.beetsshort.util.mmkv.CommonConfig
import com.seldevio.ads.ad.AdLayoutRegistry
import app.preload.PreloadManager
import max.bridge.createNativeAdView
import max.bridge.toAdInfo
import max.model.AdType
import max.model.AdUnit
import max.model.MediationProvider
import logging.AppLogger

class NativeAdController(
    private val context: Context,
    val container: FrameLayout?,
    val scenesId: String,
    private val params: HashMap<String, Any>?,
) {

    /**
     * The ad currently held. It is destroyed through the loader when it is replaced, expires, or
     * the controller is destroyed.
     */
    private var ad: MaxAd? = null
    private var loader: MaxNativeAdLoader? = null

    private var adView: MaxNativeAdView? = null

    private var shown: Boolean = false
    /**
     * Blocks overlapping requests. loadAd sets it, and a load success, a load failure or destroy
     * clears it.
     */
    private var requested: Boolean = false
    private var isLoading: Boolean = false

    init {
        loader = MaxNativeAdLoader("YOUR_NATIVE_AD_UNIT_ID", context)
        val listener = object : MaxNativeAdListener() {

            override fun onNativeAdLoaded(
                adView: MaxNativeAdView?, ad: MaxAd
            ) {
                // Cleared first so that a later loadAd can request again.
                requested = false
                AppLogger.log("onNativeAdLoaded_revenue=${ad.revenue}")
                // The previous ad is released before the new one is kept. The adView from the SDK
                // is not used, because showAd inflates its own view.
                this@NativeAdController.ad?.let {
                    loader?.destroy(this@NativeAdController.ad)
                }

                this@NativeAdController.ad = ad

                // Without a constructor container the ad is only stored until showAd is called.
                container?.let { showAd(it) }
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                requested = false
                AppLogger.log("onNativeAdLoadFailed=${error.message}")
                // The failure is reported only when a listener is set, and no retry is started
                // here.
                PreloadManager.getListener()?.let {
                    it.onLoadFail(
                        AdUnit("native", 1, adUnitId, MediationProvider.MAX).apply {
                            state = AdType.NATIVE
                        },
                        scenesId,
                        error.code,
                        error.message
                    )
                }
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                PreloadManager.getListener()?.let {
                    val adUnit = AdUnit("native", 1, ad.adUnitId, MediationProvider.MAX).apply {
                        state = AdType.NATIVE
                    }
                    it.onAdClick(adUnit, false, scenesId, ad.toAdInfo(), null)
                }
            }
        }
        loader?.setNativeAdListener(listener)
        // Loading starts during construction whenever a default layout is registered.
        loadAd()
    }

    fun destroy() {
        requested = false
        AppLogger.log("onNativeAdDestroy")

        // The single ad is destroyed first, then the loader. Both fields keep their references
        // afterwards.
        ad?.let {
            loader?.destroy(ad)
        }
        loader?.destroy()
    }

    fun isShown(): Boolean {
        return shown
    }

    fun loadAd() {
        // Skips the request while one is pending, or when no default layout exists, since showAd
        // needs that layout.
        if (!requested && AdLayoutRegistry.getDefaultLayout() != null) {
            AppLogger.log("onNativeRequest")
            requested = true
            loader?.loadAd()
        }
    }

    fun showAd(container: FrameLayout) {
        // true == treats a null ad or nativeAd as not expired. An expired ad is dropped and
        // reloaded, and the reload is shown in the constructor container, not in the one passed
        // here.
        if (true == ad?.nativeAd?.isExpired) {
            loader?.destroy(ad)
            ad = null
            loadAd()
            return
        }
        AppLogger.log("showNativeAd")

        val commonConfig = CommonConfig
        // The stored flag is set before tracking, so FIRST_NATIVE goes out only while that flag is
        // unset.
        if (!commonConfig.isHasLogFirstTagNativeAdShowEvent) {
            commonConfig.isHasLogFirstTagNativeAdShowEvent = true
            AnalyticsHub.track(EventName.FIRST_NATIVE) {
                putEventString(
                    ParamKey.SHOW,
                    "first_native"
                )
            }
        }

        shown = true
        val layout = AdLayoutRegistry.getDefaultLayout()
        adView = layout!!.createNativeAdView(container.context)
        adView?.let {
            // An empty body collapses its view (GONE), while an empty advertiser keeps its space
            // (INVISIBLE).
            it.bodyTextView?.visibility = if (ad?.nativeAd?.body.isNullOrEmpty()) View.GONE else View.VISIBLE
            it.advertiserTextView?.visibility =
                if (ad?.nativeAd?.advertiser.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        }

        loader?.render(adView!!, ad)

        // Any earlier content is removed, so the container holds only this ad view.
        container.removeAllViews()
        container.addView(adView)

        // post defers reporting until the UI loop has handled the newly added view.
        adView?.post {
            reportAdEvents()
        }
    }

    /**
     * 上报广告展示与曝光事件
     */
    private fun reportAdEvents() {
        // Both reports are skipped when no ad is held or no listener is set.
        ad?.let { nativeAd ->
            PreloadManager.getListener()?.onAdImpression(
                AdUnit("native", 1, nativeAd.adUnitId, MediationProvider.MAX).apply {
                    state = AdType.NATIVE
                },
                isLoading,
                params,
                scenesId,
                nativeAd.toAdInfo()
            )
        }

        // Revenue is reported on every showAd call, alongside the impression.
        ad?.let { nativeAd ->
            PreloadManager.getListener()?.onAdRevenuePaid(
                AdUnit("native", 1, nativeAd.adUnitId, MediationProvider.MAX).apply {
                    state = AdType.NATIVE
                },
                scenesId,
                nativeAd.toAdInfo()
            )
        }
    }

}
