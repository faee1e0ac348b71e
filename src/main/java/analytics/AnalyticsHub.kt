/*
 * Sends analytics events and user properties to a list of trackers. init registers three trackers
 * and initializes each one. Each track or trackEvent overload builds an EventParams from a lambda,
 * lowercases the event name and passes both through dispatchEvent to every tracker.
 */
package analytics

import android.app.Application
import com.fentalix.beetsshort.ads.BiEventName

object AnalyticsHub {
    /**
     * Only init adds entries, so events dispatched before init reach no tracker.
     */
    private val trackers = mutableListOf<AdCallback>()

    fun init(application: Application, debug: Boolean) {
        trackers.add(AppsFlyerTracker())
        trackers.add(FirebaseTracker())
        trackers.add(DataEyeTracker())

        // 调用每个 tracker 的 init
        trackers.forEach { it.initAd(application, debug) }
    }

    val instance: AnalyticsHub
        get() = this

    fun trackEvent(
        eventName: BiEventName,
        block: (EventParams) -> Unit
    ) {
        // The id is the name lowercased, so FIRST_NATIVE is sent as first_native.
        val eventId = eventName.name.lowercase()

        // Here block gets the params as an argument, while the track overloads run their block
        // with the params as receiver.
        val params = EventParams().also(block)

        // 分发事件
        dispatchEvent(eventId, params)
    }

    /**
     * 分发事件到所有监听器
     */
    fun dispatchEvent(eventName: String, params: EventParams) {
        trackers.forEach { tracker ->
            tracker.onAdEvent(eventName, params)
        }
    }

    fun track(
        eventName: EventName,
        block: EventParams.() -> Unit
    ) {
        val eventId = eventName.name.lowercase()

        val params = EventParams().apply(block)

        // 分发事件
        dispatchEvent(eventId, params)
    }

    /**
     * Wraps the receiver-style block so it can go to the argument-style trackEvent.
     */
    fun track(eventName: BiEventName, block: EventParams.() -> Unit) = trackEvent(eventName) { it.block() }

    fun trackEvent(eventName: EventName, block: EventParams.() -> Unit) = track(eventName, block)

    fun trackTypedEvent(eventName: EventName, block: EventParams.() -> Unit) = track(eventName, block)

    fun updateUserProperties(
        block: EventParams.() -> Unit
    ) {
        // A fresh EventParams is built for each tracker, so block runs once per registered
        // tracker.
        trackers.forEach { tracker ->
            tracker.onAdResult(EventParams().apply(block))
        }
    }
}
