/*
 * Builds a MAX native ad view from an AdLayout. Each view id the layout sets is passed to the
 * binder, and ids left null are never given to it.
 */
package max.bridge

import android.content.Context
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.seldevio.ads.ad.AdLayout

internal fun AdLayout.createNativeAdView(context: Context): MaxNativeAdView {
    val builder = MaxNativeAdViewBinder.Builder(layoutId)
    // Each id goes through toInt() before being passed to the binder setters.
    iconViewId?.let { builder.setIconImageViewId(it.toInt()) }
    titleViewId?.let { builder.setTitleTextViewId(it.toInt()) }
    bodyViewId?.let { builder.setBodyTextViewId(it.toInt()) }
    mediaViewId?.let { builder.setMediaContentViewGroupId(it.toInt()) }
    callToActionViewId?.let { builder.setCallToActionButtonId(it.toInt()) }
    advertiserViewId?.let { builder.setAdvertiserTextViewId(it.toInt()) }
    optionsViewId?.let { builder.setOptionsContentViewGroupId(it.toInt()) }
    // Each call creates a new view from the built binder and the caller's context.
    return MaxNativeAdView(builder.build(), context)
}
