package com.fentalix.beetsshort.ads

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import app.preload.PreloadManager
import com.seldevio.ads.ad.BaseAd
import com.seldevio.ads.ad.FullscreenFlagAd
import com.seldevio.ads.ad.FullscreenParamsAd
import com.seldevio.ads.ad.ViewContainerAd
import max.bridge.AdSdkInitializer
import max.model.AdCallback
import max.model.AdScenes
import max.model.AdStatus2
import max.model.AdUnit
import max.model.DisplayCallback
import max.model.LoadCallback
import max.model.MediationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The MAX placements as the app joins them: PreloadManager -> AdLoader2 -> MaxShort* -> the MAX stand-in. */
@RunWith(RobolectricTestRunner::class)
class MaxAdPlacementTest {
    private val shown = mutableListOf<String>()

    @Before
    fun setUp() {
        PreloadManager.setAppContext(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        listOf("int_ad", "reward_ad", "native_ad").forEach { PreloadManager.removePlacement(it) }
        System.clearProperty("applovin.standin.fail")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun unit(name: String, priority: Int, id: String, revenue: Double) =
        AdUnit(name, priority, id, MediationProvider.MAX).also {
            System.setProperty("applovin.standin.revenue.$id", revenue.toString())
        }

    private fun recorder() = object : AdCallback {
        override fun onAdClicked() { shown += "clicked" }
        override fun onAdError(errorMessage: String) { shown += "error" }
        override fun onAdShown() { shown += "shown" }
        override fun onAdRewarded() { shown += "rewarded" }
        override fun onClosed() { shown += "closed" }
        override fun onAdLoaded() { shown += "loaded" }
    }

    @Test
    fun preloadFillsThePlacementsAndTheHighestRevenueAdIsShownFirst() {
        PreloadManager.addPlacements(listOf(
            AdScenes("int_ad", AdStatus2.INTERSTITIAL, 3, listOf(
                unit("int_max_1", 1, "int_low", 0.002), unit("int_max_2", 2, "int_high", 0.009))),
            AdScenes("reward_ad", AdStatus2.REWARD, 1, listOf(unit("reward_max_1", 1, "reward_1", 0.005)))
                .apply { selected = true },
            AdScenes("native_ad", AdStatus2.NATIVE, 1, listOf(unit("native_max_1", 1, "native_1", 0.003)))))
        AdSdkInitializer.initialize2(RuntimeEnvironment.getApplication(), "key", false, "") {}
        PreloadManager.start()
        idle()

        val interstitials = PreloadManager.getPlacement("int_ad")!!
        assertTrue(interstitials.isReady())
        assertTrue(PreloadManager.getPlacement("reward_ad")!!.isReady())
        assertEquals(0.011, interstitials.getRevenue(2), 1e-9)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ad = interstitials.getAd("start_play") as FullscreenParamsAd
        assertEquals("int_high", ad.adUnit.id)
        ad.show(activity, null, null, recorder())
        idle()
        assertEquals(listOf("shown", "closed"), shown)
        assertEquals("int_low", interstitials.getAd("start_play")!!.adUnit.id)

        val container = FrameLayout(activity)
        (PreloadManager.getPlacement("native_ad")!!.getAd("drama_pause") as ViewContainerAd)
            .show(container, null, "drama_pause", object : DisplayCallback {
                override fun onShown() { shown += "native" }
                override fun onClick() {}
                override fun onShowFailed(errorMessage: String) {}
            })
        assertEquals(1, container.childCount)
        assertEquals("native", shown.last())
    }

    @Test
    fun aRewardedShowDeliversTheRewardThenTheClose() {
        PreloadManager.addPlacement(AdScenes("reward_ad", AdStatus2.REWARD, 1,
            listOf(unit("reward_max_1", 1, "reward_1", 0.005))).apply { selected = true })
        var loaded: BaseAd? = null
        PreloadManager.getPlacement("reward_ad")!!.load("detail_ad_unlock", 5000, object : LoadCallback {
            override fun onAdReady(ad: BaseAd) { loaded = ad }
            override fun onLoadFinished(isLoaded: Boolean, errorMessage: String) {}
        })
        idle()

        val ad = loaded as FullscreenFlagAd
        ad.show(Robolectric.buildActivity(Activity::class.java).setup().get(), true, recorder())
        idle()
        assertEquals(listOf("shown", "rewarded", "closed"), shown)
        assertFalse(ad.isReady())
    }

    @Test
    fun theCallerHearsWhenEveryUnitFailed() {
        System.setProperty("applovin.standin.fail", "*")
        PreloadManager.addPlacement(AdScenes("int_ad", AdStatus2.INTERSTITIAL, 2,
            listOf(unit("int_max_1", 1, "int_a", 0.001), unit("int_max_2", 2, "int_b", 0.002))))
        val results = mutableListOf<Pair<Boolean, String>>()
        PreloadManager.getPlacement("int_ad")!!.load("start_play", 60_000, object : LoadCallback {
            override fun onAdReady(ad: BaseAd) {}
            override fun onLoadFinished(isLoaded: Boolean, errorMessage: String) { results += isLoaded to errorMessage }
        })
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(listOf(false to "no ad ready"), results)
    }
}
