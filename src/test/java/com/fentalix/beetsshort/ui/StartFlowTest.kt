/*
 * Robolectric tests of the cold start through LauncherActivity and the genre pick, MainActivity's
 * tabs and back handling, and the app-open ad shown on return to the foreground. Screens are built
 * one after another from the intent the previous one started, and next advances the main looper a
 * second at a time so timed hand-offs can fire. Ad and event state lives in static config objects
 * that tests set before building a screen. Analytics events are compared against the count taken
 * at construction. A system property set in one test is cleared after each test.
 */
package com.fentalix.beetsshort.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ui.splash.LauncherActivity
import app.lifecycle.ActivityTracker
import com.fentalix.beetsshort.ui.splash.AppOpenActivity
import com.fentalix.beetsshort.ui.splash.HotOpenActivity
import com.fentalix.beetsshort.util.mmkv.AdConfig
import com.fentalix.beetsshort.util.mmkv.CommonConfig
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig
import com.fentalix.beetsshort.util.sp.SessionCounter
import com.google.firebase.analytics.FirebaseAnalytics
import events.FinishMainEvent
import events.SwitchTabEvent
import com.bytedance.sdk.shortplay.api.PSSDK
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import util.holder.EventBus
import java.util.concurrent.TimeUnit

/** The cold start as the launcher runs it: splash, genre pick, the main shell and its tabs. */
@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    private val events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication())
    /**
     * A new instance is made for each test, so loggedSince ignores events logged by earlier tests.
     */
    private val eventsBefore = events.loggedEvents.size
    private val contentLanguages = PSSDK.getContentLanguages()?.toList()

    /** The splash sets the SDK's content language, static state that later tests read. */
    @After
    fun tearDown() {
        System.clearProperty("applovin.standin.fail")
        PSSDK.setContentLanguages(contentLanguages)
    }

    /**
     * Returns the event names logged since this test started, oldest first.
     */
    private fun loggedSince() = events.loggedEvents.drop(eventsBefore).map { it.key }

    /** Runs the clock a second at a time until the screen starts another; null if none within [seconds]. */
    private fun next(screen: Activity, seconds: Int): Intent? {
        repeat(seconds) {
            shadowOf(screen).nextStartedActivity?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        }
        return shadowOf(screen).nextStartedActivity
    }

    @Test
    fun firstRunPicksGenresThenOpensMainWithTheFirstInterstitial() {
        // With the genre page not yet shown, the splash goes to genre selection.
        SessionCounter.setTagPageShown(false)
        // Reset so that the first interstitial's event can be seen being logged.
        CommonConfig.isHasLogFirstInterAdShowEvent = false
        val splash = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val pick = next(splash, 3)!!
        assertEquals(CategorySelectionActivity::class.java.name, pick.component!!.className)
        assertTrue(splash.isFinishing)

        val genres = Robolectric.buildActivity(CategorySelectionActivity::class.java, pick).setup().get()
        val list = genres.findViewById<RecyclerView>(R.id.recycler_view)
        // all five tags are laid out and picked; Start stays on the screen
        assertEquals(5, list.childCount)
        for (tag in 0 until 5) {
            list.findViewHolderForAdapterPosition(tag)!!.itemView.findViewById<View>(R.id.tv_content).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("5/5", genres.findViewById<TextView>(R.id.tv_choose_progress).text.toString())
        val start = genres.findViewById<View>(R.id.tv_start)
        // The button's bottom edge, its y position plus its height, must lie within the window.
        // The five picked tags must not push Start off screen.
        val at = IntArray(2).also { start.getLocationInWindow(it) }
        assertTrue(start.isShown && at[1] + start.height <= genres.window.decorView.height)
        start.performClick()
        // The picked tags are stored as this text.
        assertEquals("[2,1,2,2,14]", SessionCounter.getUserTagsList())
        val main = shadowOf(genres).nextStartedActivity
        // Only the genre path sets showFirstInterAd. Building Main from this intent shows the
        // first interstitial and logs its event.
        assertTrue(main.getBooleanExtra("showFirstInterAd", false))

        Robolectric.buildActivity(MainActivity::class.java, main).setup()
        assertTrue(CommonConfig.isHasLogFirstInterAdShowEvent)
        assertTrue("first_inter" in loggedSince())
    }

    @Test
    fun laterRunShowsTheReadyAppOpenAdThenMain() {
        SessionCounter.setTagPageShown(true)
        CommonConfig.isHasLogFirstSplashAdShowEvent = false
        // Robolectric's uptime moves with the main looper's clock, so the idleFor steps in next
        // are what this measures.
        val start = SystemClock.uptimeMillis()
        val splash = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val main = next(splash, MVVideoConfig.splashWaitAdTime)!!
        // The ready ad hands over to Main before the full configured wait has passed.
        assertTrue(SystemClock.uptimeMillis() - start < MVVideoConfig.splashWaitAdTime * 1000L)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(main.getBooleanExtra("showFirstInterAd", true))
        assertTrue(CommonConfig.isHasLogFirstSplashAdShowEvent)
    }

    @Test
    fun laterRunWithoutAnAppOpenAdWaitsTheConfiguredTimeThenMain() {
        // With this property set, the splash waits the full configured time and logs no first
        // splash ad event. tearDown clears it.
        System.setProperty("applovin.standin.fail", "*")
        SessionCounter.setTagPageShown(true)
        CommonConfig.isHasLogFirstSplashAdShowEvent = false
        val start = SystemClock.uptimeMillis()
        val splash = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // One extra second beyond the configured wait gives the hand-off time to land.
        val main = next(splash, MVVideoConfig.splashWaitAdTime + 1)!!
        assertTrue(SystemClock.uptimeMillis() - start >= MVVideoConfig.splashWaitAdTime * 1000L)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertFalse(CommonConfig.isHasLogFirstSplashAdShowEvent)
    }

    @Test
    fun tabsSwitchWithTheirAdRulesByTapFloatWindowAndEventThenBackTwiceLeaves() {
        // a new user with no interstitial yet (the stores outlive other tests' Applications)
        AdConfig.switchMainTabAdHasShowCount = 0
        // Zero last-show times put both interval checks far enough in the past.
        AdConfig.switchMainTabAdLastShowTime = 0
        MVVideoConfig.interstitialIntervalLastShowTime = 0
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        val pager = main.binding.viewPager
        // Main opens on the configured default tab.
        assertEquals(MVVideoConfig.getDefaultTab(), pager.currentItem)

        // the first two switches are the new user's free ones; the third shows the tab interstitial
        listOf(0, 2, 1).forEach {
            // tabHost child it + 1 maps to pager page it, so the children are clicked for pages 0,
            // 2 and 1.
            main.binding.tabHost.getChildAt(it + 1).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(it, pager.currentItem)
        }
        // After the three switches, the stored count is 2 and a show time has been recorded.
        assertEquals(2, AdConfig.switchMainTabAdHasShowCount)
        assertTrue(AdConfig.switchMainTabAdLastShowTime > 0)

        // the float window opens the app on the Shorts tab, and the tab row follows
        main.binding.tabHost.getChildAt(1).performClick()
        // The tap on child 1 above moved the pager to page 0, so the float-window intent visibly
        // moves it to page 1. newIntent delivers it to the running activity.
        controller.newIntent(Intent().putExtra("openWithFloatWindow", true))
        assertEquals(1, pager.currentItem)
        assertTrue(main.binding.tabHost.getChildAt(2).isSelected)

        // The event is handled only after the looper idles.
        EventBus.post(SwitchTabEvent(2))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pager.currentItem)

        // The first back shows the toast and keeps the task in front. The second back moves the
        // task to the back instead of finishing the activity.
        main.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val toast = ShadowToast.getLatestToast().view!!.findViewById<android.widget.TextView>(android.R.id.message)
        assertEquals(main.getString(R.string.back_toast), toast.text.toString())
        assertFalse(shadowOf(main).isTaskMovedToBack)
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(shadowOf(main).isTaskMovedToBack)

        // Only the finish event actually finishes Main.
        EventBus.post(FinishMainEvent())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.isFinishing)
    }

    @Test
    fun comingBackShowsTheAppOpenAdByTheConfiguredMode() {
        // the tracker counts started screens in a static field that earlier tests leave behind
        ActivityTracker::class.java.getDeclaredField("startedCount").apply { isAccessible = true }.setInt(null, 0)
        AdConfig.switchAppLastShowTime = 0
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        // Drains the screens started during setup, so leaveAndComeBack sees only what the return
        // starts.
        while (shadowOf(main).nextStartedActivity != null) continue
        // Stops the activity and then restarts it, idling after each step so the tracker's
        // callbacks and any posted work run. Returns the screen started on return, or null if none
        // was.
        fun leaveAndComeBack(): Intent? {
            controller.pause().stop()
            shadowOf(Looper.getMainLooper()).idle()
            controller.restart().resume()
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(main).nextStartedActivity
        }

        // In mode 1, the started intent carries a switch_app extra and is run as HotOpenActivity,
        // which finishes within 3 seconds.
        AdConfig.hotSplashAdShowLogic = 1
        val hotOpen = leaveAndComeBack()!!
        assertEquals("switch_app", hotOpen.getStringExtra("switch_app"))
        val realTime = Robolectric.buildActivity(HotOpenActivity::class.java, hotOpen).setup()
        next(realTime.get(), 3)
        assertTrue(realTime.get().isFinishing)
        // Stopped and destroyed, so it is not still counted as started when the next return
        // happens.
        realTime.pause().stop().destroy()
        assertTrue(AdConfig.switchAppLastShowTime > 0)

        // each mode after the configured interval since the last app-open ad
        AdConfig.switchAppLastShowTime = 0
        // In mode 2, the return starts AppOpenActivity, which also finishes within 3 seconds.
        AdConfig.hotSplashAdShowLogic = 2
        val appOpen = leaveAndComeBack()!!
        assertEquals(AppOpenActivity::class.java.name, appOpen.component!!.className)
        val loadAndShow = Robolectric.buildActivity(AppOpenActivity::class.java, appOpen).setup()
        next(loadAndShow.get(), 3)
        assertTrue(loadAndShow.get().isFinishing)
        loadAndShow.pause().stop().destroy()

        AdConfig.switchAppLastShowTime = 0
        // In mode 0, the return starts no screen, yet a show time is still recorded.
        AdConfig.hotSplashAdShowLogic = 0
        assertNull(leaveAndComeBack())
        assertTrue(AdConfig.switchAppLastShowTime > 0)
    }
}
