/*
 * Checks that events from the running app reach all three trackers with the expected parameters,
 * and that the attribution result reaches the app server. One page event and one interstitial
 * impression are sent. The events logged by AppsFlyer, Firebase and DataEye are then inspected.
 * Last, the server's users are polled for an organic record with a device id.
 */
package analytics

import android.app.Activity
import android.os.Looper
import appserver.AppServer
import cn.dataeye.android.DataEyeAnalyticsSDK
import com.appsflyer.AppsFlyerLib
import com.fentalix.beetsshort.ads.AdShowHelper
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Events as the started app sends them: AnalyticsHub (and AdReporter -> AdTracker for ads) -> each tracker. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsHubTest {

    @Test
    fun aPageEventAndAnAdEventReachEveryTrackerAndTheAttributionIsPosted() {
        // Runs the startup work queued on the main looper before the first event.
        shadowOf(Looper.getMainLooper()).idle()
        AnalyticsHub.track(EventName.HOME_PAGE_SHOW) { putEventString(ParamKey.SHOW, "homepage") }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Showing an interstitial with an empty listener produces the ad_impression event; the
        // idle that follows delivers its queued callbacks.
        AdShowHelper.showInterstitial(activity, "start_play", listener = object : AdShowHelper.AdEventListener() {})
        shadowOf(Looper.getMainLooper()).idle()

        val appsFlyer = AppsFlyerLib.getInstance().loggedEvents
        assertEquals("homepage", appsFlyer.last { it.key == "home_page_show" }.value["show"])
        val impression = appsFlyer.last { it.key == "ad_impression" }.value
        assertEquals("Interstitial", impression["ad_type"])
        assertEquals("start_play", impression["scenes_id"])
        assertEquals("MAX", impression["ad_channel"])
        // Sorted, the keys are compared as an exact set, so a missing or extra parameter fails and
        // order doesn't matter.
        assertEquals(listOf("ad_channel", "ad_type", "ecpm", "networkfirmid", "networkplacementid", "placementid",
            "revenue", "scenes_id", "show_type", "times", "u_type"), impression.keys.sorted())

        val firebase = FirebaseAnalytics.getInstance(activity).loggedEvents
        assertEquals("homepage", firebase.last { it.key == "home_page_show" }.value.getString("show"))
        assertEquals("start_play", firebase.last { it.key == "ad_impression" }.value.getString("scenes_id"))

        val dataEye = DataEyeAnalyticsSDK.getSentEvents()
        val page = dataEye.last { it.getString("#event_name") == "home_page_show" }.getJSONObject("properties")
        assertEquals("homepage", page.getString("show"))
        // DataEye events also carry the channel, gp here, besides the event's own parameters.
        assertEquals("gp", page.getString("channel"))
        assertTrue(dataEye.any { it.getString("#event_name") == "ad_impression" })

        // the AppsFlyer attribution goes to the app server on a worker thread
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 50 ms for at most 5 s, because idling the main looper doesn't wait for that
        // worker thread.
        while (AppServer.get().users.none { it.optString("af_status") == "Organic" } && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        assertTrue(AppServer.get().users.any { it.optString("af_status") == "Organic" && it.has("device_id") })
    }
}
