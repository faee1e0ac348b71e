package max.bridge

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdView

abstract class MaxNativeAdListenerAdapter : MaxNativeAdListener() {
    /**
     * Called after native ad is clicked.
     */
    override fun onNativeAdClicked(maxAd: MaxAd) {
        super.onNativeAdClicked(maxAd)
    }

    /**
     * Called after native ad is expired.
     */
    override fun onNativeAdExpired(maxAd: MaxAd) {
        super.onNativeAdExpired(maxAd)
    }

    /**
     * Called if native loading failed.
     */
    override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
        super.onNativeAdLoadFailed(adUnitId, error)
    }

    /**
     * Called after native ad is loaded.
     */
    override fun onNativeAdLoaded(view: MaxNativeAdView?, maxAd: MaxAd) {
        super.onNativeAdLoaded(view, maxAd)
    }
}
