/*
 * Drives the ad placements through AdShowHelper under Robolectric, recording each AdEventListener
 * callback as a word in events and comparing the exact sequences. setUp sets per-unit revenue
 * system properties, empties the four PreloadManager pools and reloads the ad config. idle() runs
 * the main looper so preloading completes before anything is shown. The tests cover revenue-based
 * choice between units, rewarded and detail-unlock flows, the app-open ad, the detail-back rules
 * and the case where every unit fails. tearDown clears only the fail property.
 */
package com.fentalix.beetsshort.ads

import android.app.Activity
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.fentalix.beetsshort.R
import app.preload.PreloadManager
import com.fentalix.beetsshort.util.sp.PushSpManager
import com.seldevio.ads.ad.BaseAd
import com.seldevio.ads.ad.FullscreenAd
import max.model.LoadCallback
import com.appsflyer.AppsFlyerLib
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * The MAX placements as the app starts and shows them: AppApplication -> AdShowHelper -> PreloadManager
 * -> AdLoader -> MaxShort* ads -> the MAX stand-in (default ad unit config).
 */
@RunWith(RobolectricTestRunner::class)
class MaxAdPlacementTest {
    /**
     * Callbacks appended in arrival order; the tests assert the whole list, so an extra or missing
     * callback fails them.
     */
    private val events = mutableListOf<String>()
    /**
     * Lazy, so an activity is built only by tests that show an ad, after setUp has run.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private val listener = object : AdShowHelper.AdEventListener() {
        override fun onAdShown() { events += "shown" }
        override fun onAdLoaded() { events += "loaded" }
        override fun onAdRewarded() { events += "rewarded" }
        override fun onClosed() { events += "closed" }
        override fun onAdError(msg: String) { events += "error" }
        override fun onAdNotReady() { events += "not ready" }
    }

    @Before
    fun setUp() {
        // Interstitial unit 1 pays 0.002 and unit 2 pays 0.009; the first test traces its revenue
        // checks from these two values.
        revenue("INTERSTITIAL_AD_UNIT_ID_1", 0.002)
        revenue("INTERSTITIAL_AD_UNIT_ID_2", 0.009)
        // the placements live in objects that outlast one test's Application: start each test from empty pools
        listOf("int_ad", "reward_ad", "splash_session_ad", "native_ad").forEach { PreloadManager.removePlacement(it) }
        AdShowHelper.loadAdConfig()
    }

    @After
    fun tearDown() {
        System.clearProperty("applovin.standin.fail")
    }

    /**
     * For example, unit "INTERSTITIAL_AD_UNIT_ID_1" and 0.002 set the property
     * "applovin.standin.revenue.YOUR_MAX_INTERSTITIAL_AD_UNIT_ID_1" to "0.002".
     */
    private fun revenue(unit: String, value: Double) =
        System.setProperty("applovin.standin.revenue.YOUR_MAX_$unit", value.toString())

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun preloadFillsThePlacementsAndTheHighestRevenueInterstitialIsShown() {
        idle()
        // After idling, the rewarded and native pools are expected to be ready without any
        // explicit load.
        assertTrue(AdShowHelper.isAnyRewardReady("detail_ad_unlock"))
        assertTrue(AdShowHelper.isNativeAdReady())
        // With both interstitials pooled, getRevenue(2) is expected to be 0.002 + 0.009 = 0.011.
        assertEquals(0.011, PreloadManager.getPlacement("int_ad")!!.getRevenue(2), 1e-9)

        AdShowHelper.showInterstitial(activity, "start_play", listener = listener)
        idle()
        assertEquals(listOf("shown", "closed"), events)
        // Only 0.002 remains afterwards, so the 0.009 unit was the one shown.
        assertEquals(0.002, PreloadManager.getPlacement("int_ad")!!.getRevenue(1), 1e-9)

        // the player's pause overlay shows two natives
        VideoPauseView.show(activity, null)
        idle()
        // The overlay is expected as the first child of the content view, with one ad view in each
        // native container.
        val overlay = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        assertEquals(1, overlay.findViewById<ViewGroup>(R.id.layout_native_top).childCount)
        assertEquals(1, overlay.findViewById<ViewGroup>(R.id.layout_native_bottom).childCount)
    }

    @Test
    fun theHigherRevenueRewardedAdDeliversTheRewardThenTheClose() {
        // Reward unit 1 at 0.02 pays more than either interstitial; it is set before idling so the
        // pool loads with this value.
        revenue("REWARD_AD_UNIT_ID_1", 0.02)
        idle()
        AdShowHelper.showHigherRevenueAd(activity, "unlock_second", listener)
        idle()
        assertEquals(listOf("shown", "rewarded", "closed"), events)
    }

    @Test
    fun theDetailUnlockRewardsAfterTheHigherRevenueInterstitialOrFullScreenNativeInPlaceOfTheRewardedAd() {
        revenue("INTERSTITIAL_AD_UNIT_ID_2", 0.05)
        revenue("NATIVE_AD_UNIT_ID_1", 0.5)
        // setUp already ran with the old values, so it is called again to empty and refill the
        // pools with the raised revenues.
        setUp()
        idle()
        AdShowHelper.showDetailAdUnlock(activity, listener)
        idle()
        assertEquals(listOf("shown", "rewarded", "closed"), events)

        // with the native list compared (a stored setting), the full-screen native list that pays most stands in
        events.clear()
        // Reads PushSpManager's private prefs by reflection, so the setting can be written without
        // its own setter.
        val settings = PushSpManager::class.java.getDeclaredField("prefs").apply { isAccessible = true }.get(PushSpManager) as SharedPreferences
        settings.edit().putBoolean("native_list_compare_revenue", true).commit()
        try {
            AdShowHelper.showDetailAdUnlock(activity, listener)
        } finally {
            // The finally block removes the setting and the native revenue property even if the
            // show throws, so later tests don't see them.
            settings.edit().remove("native_list_compare_revenue").commit()
            System.clearProperty("applovin.standin.revenue.YOUR_MAX_NATIVE_AD_UNIT_ID_1")
        }
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(FullScreenNativeAd::class.java.name, opened.component!!.className)
        val page = Robolectric.buildActivity(FullScreenNativeAd::class.java, opened).setup()
        // Runs 31 s of simulated time, after which the close button must be shown.
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS)
        page.get().findViewById<View>(R.id.ivClose).also { assertTrue(it.isShown) }.performClick()
        page.pause().stop().destroy()
        // This path reports "loaded" where the rewarded path reports "shown", and it still
        // delivers the reward before the close.
        assertEquals(listOf("loaded", "rewarded", "closed"), events)
    }

    @Test
    fun theAppOpenAdLoadsForItsSceneAndShows() {
        var loaded: BaseAd? = null
        AdShowHelper.showSplashAd("switch_app", 5000, object : LoadCallback {
            override fun onAdReady(ad: BaseAd) { loaded = ad }
            override fun onLoadFinished(isLoaded: Boolean, errorMessage: String) {}
        })
        // Runs the load so onAdReady has set loaded before the cast below; a null there would
        // throw.
        idle()
        (loaded as FullscreenAd).show(activity, ForwardAdCallback(listener))
        idle()
        assertEquals(listOf("shown", "closed"), events)
    }

    @Test
    fun theDetailBackInterstitialKeepsItsNewUserProtectionAndItsInterval() {
        // the store object outlives one test's Application: start from a new user
        PushSpManager.setDetailBackShowCount(0)
        // Together with the show count of 0, this resets the stored state to that of a new user.
        PushSpManager.lastCloseTime = 0
        val logged = AppsFlyerLib.getInstance().loggedEvents.size
        idle()
        // The first call is refused, the second shows, and a third right after the shown ad is
        // refused again.
        assertFalse(AdShowHelper.showOnDetailBack(activity))
        assertTrue(AdShowHelper.showOnDetailBack(activity))
        idle()
        assertFalse(AdShowHelper.showOnDetailBack(activity))
        // each Application of the test run added its trackers: an event may come more than once
        val reach = AppsFlyerLib.getInstance().loggedEvents.drop(logged).filter { it.key == "scene_reach" }
        // The two refusal reasons, taken with distinct() because repeated trackers log duplicates.
        assertEquals(listOf("not_show_new_protect", "not_show_same_scene"), reach.map { it.value["result"] }.distinct())
    }

    @Test
    fun theCallerHearsWhenEveryUnitFailed() {
        // Makes every unit's load fail; tearDown clears this property.
        System.setProperty("applovin.standin.fail", "*")
        val results = mutableListOf<Boolean>()
        AdShowHelper.loadRewardAd("detail_ad_unlock") { results += it }
        // One second of simulated time lets the failed loads report; the callback must fire once,
        // with false.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(listOf(false), results)
        // With nothing loaded, the listener hears "not ready" at once, with no idling.
        AdShowHelper.showInterstitial(activity, "start_play", listener = listener)
        assertEquals(listOf("not ready"), events)
    }
}
