package analytics

import android.app.Application
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.blankj.utilcode.util.zzaf_2
import com.blankj.utilcode.util.zzg_2
import com.blankj.utilcode.util.zzo_2
import com.fentalix.beetsshort.util.sp.UserInfo
import org.json.JSONObject
import net.ApiClient
import threading.TaskRunner

class AppsFlyerTracker : AdCallback {

    //region onAdEvent
    override fun onAdEvent(eventName: String, params: EventParams) {
        try {
            val afParams = params.toMap()
            zzo_2.zzj("AppsFlyerTracker", "event:[$eventName] -> value:[$afParams]")
            AppsFlyerLib.getInstance().logEvent(
                zzaf_2.zza(),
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
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(data: Map<String, Any>?) {
                zzo_2.zzl("AppsFlyerTracker", "onConversionDataSuccess", data)
                try {
                    zzo_2.zzj("AppsFlyerTracker", "conversionData", data)
                    data?.let { conversionData ->
                        // 异步上报归因数据
                        TaskRunner.runInThread(true) {
                            try {
                                ApiClient.post("/gamebridge/video/app/user") {
                                    val uploadData = JSONObject(conversionData).apply {
                                        put("device_id", zzg_2.zza())
                                        put("gaid", UserInfo.getGaid())
                                    }
                                    body(uploadData)
                                }.execute<Unit>()
                            } catch (e: Throwable) {
                            }
                        }

                        val afStatus = data.stringOrDefault("af_status", "organic")
                        val mediaSource = data.stringOrDefault("media_source", "organic")
                        zzo_2.zzj("AppsFlyerTracker","af归因_af_status=$afStatus" + "_mediaSource=$mediaSource")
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
                zzo_2.zzl("AppsFlyerTracker", "onConversionDataFail: $s")
            }

            override fun onAppOpenAttribution(map: Map<String?, String?>?) {
                zzo_2.zzl("AppsFlyerTracker", "onAppOpenAttribution", map)
            }

            override fun onAttributionFailure(s: String?) {
                zzo_2.zzl("AppsFlyerTracker", "onAttributionFailure: $s")
            }
        }, application)
        AppsFlyerLib.getInstance().setDebugLog(debug)
        AppsFlyerLib.getInstance().start(application)
    }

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
