/*
 * Passes hub events to the AppsFlyer SDK and starts that SDK with a conversion listener. When
 * conversion data arrives, a background thread posts it, together with the device id and GAID, to
 * the backend. At the same time an attribution label is derived from af_status and media_source
 * and stored in UserInfo. User property updates are ignored.
 */
package analytics

import android.app.Application
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.fentalix.beetsshort.util.sp.UserInfo
import org.json.JSONObject
import com.drake.net.Net
import kotlin.concurrent.thread

class AppsFlyerTracker : AdCallback {

    //region onAdEvent
    override fun onAdEvent(eventName: String, params: EventParams) {
        // Exceptions from converting or logging are caught here, so a failed event does not reach
        // the dispatching hub.
        try {
            val afParams = params.toMap()
            LogUtils.dTag("AppsFlyerTracker", "event:[$eventName] -> value:[$afParams]")
            AppsFlyerLib.getInstance().logEvent(
                Utils.getApp(),
                eventName,
                afParams,
                null
            )
        } catch (e: Exception) {
        }
    }
    //endregion

    override fun onAdResult(params: EventParams) {

    }

    override fun initAd(application: Application, debug: Boolean) {
        // The listener is attached in init, before start below, so conversion callbacks that
        // follow start reach it.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(data: Map<String, Any>?) {
                LogUtils.iTag("AppsFlyerTracker", "onConversionDataSuccess", data)
                try {
                    LogUtils.dTag("AppsFlyerTracker", "conversionData", data)
                    data?.let { conversionData ->
                        // 异步上报归因数据
                        thread(true) {
                            try {
                                // execute runs the request synchronously on this worker thread.
                                // Failures are only logged.
                                Net.post("/gamebridge/video/app/user") {
                                    // The body is the full conversion map plus device_id and gaid,
                                    // and put overwrites any keys already present under those
                                    // names.
                                    val uploadData = JSONObject(conversionData).apply {
                                        put("device_id", DeviceUtils.getAndroidID())
                                        put("gaid", UserInfo.getGaid())
                                    }
                                    body(uploadData)
                                }.execute<Unit>()
                            } catch (e: Throwable) {
                                LogUtils.eTag("AppsFlyerTracker", "attribution upload failed", e)
                            }
                        }

                        val afStatus = data.stringOrDefault("af_status", "organic")
                        val mediaSource = data.stringOrDefault("media_source", "organic")
                        LogUtils.dTag("AppsFlyerTracker","af归因_af_status=$afStatus" + "_mediaSource=$mediaSource")
                        // Examples: af_status Non-organic with media_source X stores X.
                        // Non-organic with an empty media_source stores no-organic. Non-organic
                        // with media_source missing stores organic, from the default. Any other
                        // af_status, including a missing one that becomes organic, is stored
                        // unchanged.
                        val attributionValue = when (afStatus) {
                            "Non-organic" -> if (mediaSource.isNotEmpty()) mediaSource else "no-organic"
                            else -> afStatus
                        }
                        UserInfo.setAttribution(attributionValue)
                    }
                } catch (e: Exception) {
                }
            }

            override fun onConversionDataFail(s: String?) {
                LogUtils.iTag("AppsFlyerTracker", "onConversionDataFail: $s")
            }

            override fun onAppOpenAttribution(map: Map<String?, String?>?) {
                LogUtils.iTag("AppsFlyerTracker", "onAppOpenAttribution", map)
            }

            override fun onAttributionFailure(s: String?) {
                LogUtils.iTag("AppsFlyerTracker", "onAttributionFailure: $s")
            }
        }, application)
        AppsFlyerLib.getInstance().setDebugLog(debug)
        AppsFlyerLib.getInstance().start(application)
    }

    /**
     * Missing keys and null values give the default. Other non-string values use toString, so a
     * number 5 becomes "5".
     */
    private fun Map<String, Any>.stringOrDefault(key: String, default: String): String {
        val value = this[key]
        return when (value) {
            is String -> value
            null -> default
            else -> value.toString()
        }
    }

    private companion object
}
