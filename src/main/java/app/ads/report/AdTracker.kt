/*
 * Builds and sends analytics events for each stage of an ad's lifecycle through
 * AnalyticsHub.trackEvent, with each method's lambda filling the event parameters. Every event
 * carries the ad format name and, when scenesId is not blank, the scene id. Events built from an
 * AdInfo add the network name and network placement only when those are not blank. Click,
 * impression and response events also report revenue and an eCPM derived from it. Each method
 * wraps its work in try/catch and prints the stack trace instead of rethrowing.
 */
package app.ads.report

import analytics.AnalyticsHub
import com.fentalix.beetsshort.ads.BiEventName
import com.fentalix.beetsshort.ads.BiEventProperties
import com.fentalix.beetsshort.util.sp.SessionCounter
import com.fentalix.beetsshort.util.sp.UserInfo
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.HashMap
import max.model.AdInfo

object AdTracker {

    /**
     * Sends AD_CLICK with placement, channel, network fields, revenue, eCPM and show_type; extras
     * are added last, after every fixed parameter.
     */
    fun trackAdClick(
        ad: AdInfo,
        autoClick: Boolean,
        adFormat: AdFormat,
        scenesId: String,
        channelId: String,
        extras: HashMap<String, Any>? = null
    ) {
        try {
            AnalyticsHub.trackEvent(BiEventName.AD_CLICK)
            { params ->
                params.putString(BiEventProperties.ad_type, adFormat.name)
                params.putString(BiEventProperties.placementId, ad.adUnitId)
                params.putString(BiEventProperties.ad_channel, channelId)

                if (scenesId.isNotBlank()) {
                    params.putString(BiEventProperties.scenes_id, scenesId)
                }
                if (ad.networkName.isNotBlank()) {
                    params.putString(BiEventProperties.NetworkFirmId, ad.networkName)
                }

                if (ad.networkPlacement.isNotBlank()) {
                    params.putString(BiEventProperties.NetworkPlacementId, ad.networkPlacement)
                }
                // Going through toString keeps the double's shortest decimal form rather than its
                // exact binary expansion, and forms like "1.0E-4" parse fine; a NaN or infinite
                // revenue makes this constructor throw NumberFormatException.
                val revenue = BigDecimal(ad.revenue.toString())
                // eCPM is revenue times 1000: revenue 0.0012345678 gives 1.2345678000, rounded
                // half-even to six places as 1.234568, then sent as a Float.
                val ecpm = BigDecimal(1000).multiply(revenue).setScale(6, RoundingMode.HALF_EVEN)
                // Revenue itself goes out as the raw double, not the BigDecimal.
                params.putDouble(BiEventProperties.Revenue, ad.revenue)
                params.putFloat(BiEventProperties.Ecpm, ecpm.toFloat())

                params.putString(BiEventProperties.show_type, if(autoClick) "cache" else "real_time")
                // Both null and empty extras are skipped.
                if(extras != null && !extras.isEmpty()){
                    params.putAll(extras)
                }

            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Sends AD_IMPRESSION; besides the click-style fields it adds the user type and
     * SessionCounter.times, read at the moment the event is built.
     */
    fun trackAdImpression(
        ad: AdInfo,
        cache: Boolean,
        extras: HashMap<String, Any>?,
        adType: AdFormat,
        scenesId: String,
        channelId: String
    ) {
        // Catches only Exception, so an Error raised here reaches the caller, whereas trackAdClick
        // catches Throwable.
        try {
            AnalyticsHub.trackEvent(BiEventName.AD_IMPRESSION)
            { params ->
                params.putString(BiEventProperties.ad_type, adType.name)
                params.putString(BiEventProperties.placementId, ad.adUnitId)
                params.putString(BiEventProperties.ad_channel, channelId)
                params.putString(BiEventProperties.show_type, if (cache) "cache" else "real_time")
                if (scenesId.isNotBlank()) {
                    params.putString(BiEventProperties.scenes_id, scenesId)
                }
                if (ad.networkName.isNotBlank()) {
                    params.putString(BiEventProperties.NetworkFirmId, ad.networkName)
                }

                if (ad.networkPlacement.isNotBlank()) {
                    params.putString(BiEventProperties.NetworkPlacementId, ad.networkPlacement)
                }

                // Here extras are put before revenue, eCPM, u_type and times, while trackAdClick
                // puts them after everything else.
                if(extras != null && !extras.isEmpty()){
                    params.putAll(extras)
                }

                // Same eCPM derivation as in trackAdClick.
                val revenue = BigDecimal(ad.revenue.toString())
                val ecpm = BigDecimal(1000).multiply(revenue).setScale(6, RoundingMode.HALF_EVEN)
                params.putDouble(BiEventProperties.Revenue, ad.revenue)
                params.putFloat(BiEventProperties.Ecpm, ecpm.toFloat())
                params.putString(BiEventProperties.u_type, UserInfo.userType)
                params.putInt(BiEventProperties.times, SessionCounter.times)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends SHOW_FAIL with the error code and message plus placement, channel and network fields;
     * no revenue or eCPM is attached.
     */
    fun trackShowFail(
        ad: AdInfo,
        adFormat: AdFormat,
        errorCode: Int,
        error: String,
        scenesId: String,
        channelId: String
    ) {
        // Like trackAdImpression, this catches only Exception.
        try {
            AnalyticsHub.trackEvent(BiEventName.SHOW_FAIL)
            { params ->
                params.putString(BiEventProperties.ad_type, adFormat.name)
                params.putString(BiEventProperties.placementId, ad.adUnitId)
                params.putString(BiEventProperties.ad_channel, channelId)
                // The numeric code is stored as text, so -1 becomes "-1".
                params.putString(BiEventProperties.error_code, errorCode.toString())
                params.putString(BiEventProperties.error_info, error)
                if (scenesId.isNotBlank()) {
                    params.putString(BiEventProperties.scenes_id, scenesId)
                }
                if (ad.networkName.isNotBlank()) {
                    params.putString(BiEventProperties.NetworkFirmId, ad.networkName)
                }

                if (ad.networkPlacement.isNotBlank()) {
                    params.putString(BiEventProperties.NetworkPlacementId, ad.networkPlacement)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends AD_REQUEST before any AdInfo exists, so the placement id comes straight from the
     * caller and no network, revenue or show_type fields are added.
     */
    fun trackAdRequest(
        placement: String,
        adType: AdFormat,
        scenesId: String,
        channelId: String
    ) {
        try {
            AnalyticsHub.trackEvent(BiEventName.AD_REQUEST)
            { params ->
                params.putString(BiEventProperties.ad_type, adType.name)
                params.putString(BiEventProperties.placementId, placement)
                params.putString(BiEventProperties.ad_channel, channelId)
                if (scenesId.isNotBlank()) {
                    params.putString(BiEventProperties.scenes_id, scenesId)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Sends LOAD_FAIL; like trackAdRequest it takes the placement id directly and carries the
     * error code as text plus the message.
     */
    fun trackLoadFail(
        placementId: String,
        adFormat: AdFormat,
        errorCode: Int,
        error: String,
        scenesId: String,
        channelId: String
    ) {
        // Catches only Exception, unlike trackAdRequest which catches Throwable.
        try {
            AnalyticsHub.trackEvent(BiEventName.LOAD_FAIL)
            { params ->
                params.putString(BiEventProperties.ad_type, adFormat.name)
                params.putString(BiEventProperties.placementId, placementId)
                params.putString(BiEventProperties.ad_channel, channelId)
                params.putString(BiEventProperties.error_code, errorCode.toString())
                params.putString(BiEventProperties.error_info, error)
                if (scenesId.isNotBlank()) {
                    params.putString(BiEventProperties.scenes_id, scenesId)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends AD_RESPONSES with placement, channel, network fields, optional load duration, revenue
     * and eCPM.
     */
    fun trackAdResponse(
        ad: AdInfo,
        adType: AdFormat,
        scenesId: String,
        channelId: String, loadDuration: Long? = null) {
        try {
            AnalyticsHub.trackEvent(BiEventName.AD_RESPONSES)
            { params ->
                params.putString(BiEventProperties.ad_type, adType.name)
                params.putString(BiEventProperties.placementId, ad.adUnitId)
                params.putString(BiEventProperties.ad_channel, channelId)
                if (scenesId.isNotBlank()) {
                    params.putString(BiEventProperties.scenes_id, scenesId)
                }
                if (ad.networkName.isNotBlank()) {
                    params.putString(BiEventProperties.NetworkFirmId, ad.networkName)
                }

                if (ad.networkPlacement.isNotBlank()) {
                    params.putString(BiEventProperties.NetworkPlacementId, ad.networkPlacement)
                }


                // load_duration_ms is written only when a duration is passed; with the null
                // default the key is left out entirely.
                loadDuration?.let {
                    params.putLong(BiEventProperties.load_duration_ms, it)
                }
                // Same eCPM derivation as in trackAdClick.
                val revenue = BigDecimal(ad.revenue.toString())
                val ecpm = BigDecimal(1000).multiply(revenue).setScale(6, RoundingMode.HALF_EVEN)
                params.putDouble(BiEventProperties.Revenue, ad.revenue)
                params.putFloat(BiEventProperties.Ecpm, ecpm.toFloat())

            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Sends SCENE_REACH with just the ad format name, the caller's result string and the scene id;
     * it has no placement, channel or network fields.
     */
    fun trackSceneReach(adFormat: AdFormat, scenesId: String, result: String) {
        try {
            AnalyticsHub.trackEvent(BiEventName.SCENE_REACH)
            { params ->
                params.putString(BiEventProperties.ad_type, adFormat.name)
                params.putString(BiEventProperties.result, result)
                if (scenesId.isNotBlank()) {
                    params.putString(BiEventProperties.scenes_id, scenesId)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
