/*
 * Forwards analytics events and user properties to the DataEye SDK. initAd builds the config,
 * creates the SDK instance, sets device super properties and turns on install, start and end
 * auto-tracking. Until initAd has run, onAdEvent and onAdResult store their payloads in
 * pendingEvents. Only the next onAdEvent after the SDK exists drains that queue, in arrival order,
 * before sending its own event. Exceptions in both entry points are swallowed by runCatching.
 */
package analytics

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager

import cn.dataeye.android.DataEyeAnalyticsSDK
import cn.dataeye.android.DataEyeAnalyticsSDK.AutoTrackEventType
import cn.dataeye.android.DataEyeConfig

import com.blankj.utilcode.util.LogUtils

import java.util.concurrent.ConcurrentLinkedQueue

import org.json.JSONException
import org.json.JSONObject

class DataEyeTracker : AdCallback {


    /**
     * Null until initAd assigns it. Both entry points check it to choose between queueing and
     * sending.
     */
    private var sdk: DataEyeAnalyticsSDK? = null

    // Events reported before the SDK is ready; sent on the next tracked event.
    private val pendingEvents = ConcurrentLinkedQueue<CachedEvent>()

    override fun initAd(application: Application, debug: Boolean) {

        DataEyeAnalyticsSDK.calibrateTimeWithNtp("time.windows.com","time.google.com")

        val configInstance = DataEyeConfig.getInstance(application,
            "YOUR_DATAEYE_APP_ID","https://deapi.funsdata.com/v1/wgt/report")
        configInstance.setEnableEncrypt(false)
        // The debug flag selects the SDK mode here and also turns on track logging below.
        if (debug) {
            configInstance.setMode(DataEyeConfig.ModeEnum.DEBUG)
        } else {
            configInstance.setMode(DataEyeConfig.ModeEnum.NORMAL)
        }

        sdk = DataEyeAnalyticsSDK.sharedInstance(configInstance)
        DataEyeAnalyticsSDK.enableTrackLog(debug)
        // Must run after sdk is assigned, because applySuperProperties ends with
        // sdk?.setSuperProperties, which does nothing while sdk is null.
        applySuperProperties(application)

        val autoTrackTypes = ArrayList<AutoTrackEventType>()
        autoTrackTypes.add(AutoTrackEventType.APP_INSTALL)
        autoTrackTypes.add(AutoTrackEventType.APP_START)
        autoTrackTypes.add(AutoTrackEventType.APP_END)
        sdk?.enableAutoTrack(autoTrackTypes)

    }

    override fun onAdEvent(eventName: String, params: EventParams) {
        runCatching {

            // The return inside runCatching exits onAdEvent itself, since the lambda is inline.
            if (sdk == null) {
                pendingEvents.offer(CachedEvent(eventName,params.toJson()))
                return
            }

            // Queued items are sent before this event, so the order in which events arrived is
            // kept.
            if (pendingEvents.isNotEmpty()){
                flushPendingEvents()
            }

            val json = params.toJson()
            LogUtils.dTag("DataEyeTracker", "event:[$eventName] -> value:[$json]")
            sdk?.track(eventName, json)
            // Flushing after every track asks the SDK to send immediately rather than wait.
            sdk?.flush()
        }
    }


    override fun onAdResult(params: EventParams) {
        runCatching {

            if (sdk == null) {
                pendingEvents.offer(CachedEvent("userSet",params.toJson()))
                return
            }

            val json = params.toJson()
            LogUtils.dTag("DataEyeTracker", "userSet:[$json]")
            // This path never drains pendingEvents, so queued items stay there until the next
            // onAdEvent.
            sdk?.user_set(json)
        }
    }

    private fun flushPendingEvents() {

        if (sdk == null) return

        while (pendingEvents.isNotEmpty()){
            // poll can return null if another thread emptied the queue after the isNotEmpty check.
            // In that case continue re-tests the loop condition.
            val pendingEvent = pendingEvents.poll() ?: continue
            LogUtils.dTag("DataEyeTracker", "send pending event:[${pendingEvent.eventName}] -> value:[${pendingEvent.params}]")
            // Any queued entry named userSet is replayed through user_set, including a tracked
            // event that happens to use that name.
            if (pendingEvent.eventName == "userSet"){
                sdk?.user_set(pendingEvent.params)
            }else{
                sdk?.track(pendingEvent.eventName, pendingEvent.params)
                sdk?.flush()
            }
        }
    }

    private fun applySuperProperties(application: Application) {
        val superProperties = JSONObject()
        try {

            superProperties.put("channel", "gp")
            superProperties.put("device_model", Build.MODEL)
            superProperties.put("device_manufacturer", Build.MANUFACTURER)

            // getInt throws when the setting is absent. Brightness is then left out and the
            // remaining properties are still set.
            runCatching {
                Settings.System.getInt(application.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
            }.onSuccess {
                superProperties.put("device_brightness", it)
            }

            val metrics = getDisplayMetrics(application)
            superProperties.put("screen_width", metrics.widthPixels)
            superProperties.put("screen_height", metrics.heightPixels)
            // Both durations are snapshots taken once at init, not values refreshed per event.
            superProperties.put("device_active_duration_ms", SystemClock.uptimeMillis())
            superProperties.put("device_elapsed_duration_ms", SystemClock.elapsedRealtime())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sdk?.setSuperProperties(superProperties)
    }

    private fun getDisplayMetrics(application: Application): DisplayMetrics {
        val dm = DisplayMetrics()
        val windowManager = application.getSystemService(Context.WINDOW_SERVICE)
        // If the service is not a WindowManager, the metrics keep their defaults, so screen_width
        // and screen_height are reported as 0.
        if (windowManager is WindowManager) {
            windowManager.getDefaultDisplay().getRealMetrics(dm)
        }
        return dm
    }

    /**
     * Pairs an event name with the params JSON captured at the moment it was queued.
     */
    private data class CachedEvent(val eventName: String,val params: JSONObject)

    private companion object
}
