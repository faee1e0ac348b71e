/*
 * Forwards ad lifecycle callbacks to AdTracker as analytics events, converting each AdUnit with
 * toAdFormat and passing its mediation name as the channel id. Request and load-fail events use
 * adUnit.id as the placement because they receive no AdInfo; the other events read it from
 * AdInfo.adUnitId. toAdFormat is evaluated as an argument before AdTracker's try block runs, so an
 * unsupported ad type throws out of these callbacks rather than being caught there.
 */
package app.ads.report

import app.ads.callback.AdEventCallback
import java.util.HashMap
import max.model.AdInfo
import max.model.AdUnit

object AdReporter : AdEventCallback {
    override fun onAdRequest(adUnit: AdUnit, scenesId: String) {
        AdTracker.trackAdRequest(adUnit.id, adUnit.toAdFormat(), scenesId, adUnit.mediation.name)
    }

    override fun onAdRequested(adUnit: AdUnit, scenesId: String, adInfo: AdInfo) {

    }

    override fun onAdResponse(adUnit: AdUnit, scenesId: String, adInfo: AdInfo, duration: Long) {
        AdTracker.trackAdResponse(adInfo, adUnit.toAdFormat(), scenesId, adUnit.mediation.name)
    }

    override fun onAdLoaded(adUnit: AdUnit, scenesId: String, adInfo: AdInfo) {


    }

    override fun onLoadFail(adUnit: AdUnit, scenesId: String, code: Int, errorMsg: String) {
        AdTracker.trackLoadFail(adUnit.id, adUnit.toAdFormat(), code, errorMsg, scenesId, adUnit.mediation.name)

    }

    /**
     * autoClick is passed through to AdTracker, where true selects show_type "cache" and false
     * "real_time".
     */
    override fun onAdClick(
        adUnit: AdUnit,
        autoClick: Boolean,
        scenesId: String,
        adInfo: AdInfo,
        extras: HashMap<String, Any>?
    ) {
        AdTracker.trackAdClick(adInfo, autoClick, adUnit.toAdFormat(), scenesId, adUnit.mediation.name, extras)

    }

    override fun onShowFail(
        adUnit: AdUnit,
        scenesId: String,
        adInfo: AdInfo,
        code: Int,
        errorMsg: String
    ) {
        AdTracker.trackShowFail(adInfo, adUnit.toAdFormat(), code, errorMsg, scenesId, adUnit.mediation.name)

    }

    /**
     * autoShow becomes AdTracker's cache flag and picks show_type the same way as autoClick does
     * for clicks.
     */
    override fun onAdImpression(
        adUnit: AdUnit,
        autoShow: Boolean,
        extras: HashMap<String, Any>?,
        scenesId: String,
        adInfo: AdInfo
    ) {
        AdTracker.trackAdImpression(adInfo, autoShow, extras, adUnit.toAdFormat(), scenesId, adUnit.mediation.name)
    }

}
