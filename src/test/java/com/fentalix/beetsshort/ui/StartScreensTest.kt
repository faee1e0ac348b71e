/*
 * Robolectric tests for the screens shown around app start and return to the foreground. Each test
 * builds an activity with Robolectric, advances the main looper's fake clock so delayed work runs,
 * and then checks the finishing state, a shared flag, a written file or logged analytics events.
 * Some tests read or write process-wide state: AppApplication.isReady,
 * AdConfig.switchAppLastShowTime and the Firebase event list. Those tests set that state first or
 * record a baseline before they act.
 */
package com.fentalix.beetsshort.ui

import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import com.fentalix.beetsshort.AppApplication
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ui.mine.UploadDataActivity
import com.fentalix.beetsshort.ui.splash.AppOpenActivity
import com.fentalix.beetsshort.ui.splash.HotOpenActivity
import com.fentalix.beetsshort.util.mmkv.AdConfig
import com.google.firebase.analytics.FirebaseAnalytics
import com.fentalix.beetsshort.util.ScreenBroadcastReceiver
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit

/** The screens around the start: guide, content export, screen-on receiver, return to the foreground. */
@RunWith(RobolectricTestRunner::class)
class StartScreensTest {
    @Test
    fun guideClosesAfterThreeSecondsOrOnATap() {
        val waited = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        // The two clock steps bracket the guide's delay. At 2900 ms the guide must still be open,
        // and at 3000 ms in total it must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS)
        assertFalse(waited.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        assertTrue(waited.isFinishing)

        val tapped = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        // A tap on the root view finishes the guide at once, with no clock advance.
        tapped.findViewById<View>(R.id.main).performClick()
        assertTrue(tapped.isFinishing)
    }

    @Test
    fun screenOnTakesBackTheMarkOfAShownAd() {
        val app = RuntimeEnvironment.getApplication()
        app.registerReceiver(ScreenBroadcastReceiver(), IntentFilter(Intent.ACTION_SCREEN_ON))
        // The flag is set to true first, so the assertFalse below can pass only if the receiver
        // cleared it. idle() lets the queued broadcast be delivered on the main looper.
        AppApplication.isReady = true
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(AppApplication.isReady)
    }

    @Test
    fun exportWritesTheFeedListOfTheChosenLanguageAsOneJsonArray() {
        val screen = Robolectric.buildActivity(UploadDataActivity::class.java).setup().get()
        val file = File(screen.filesDir, "en.json")
        val written = (1..2).map {
            // The modification time is reset to 0 before each click, so the wait can tell a fresh
            // write from the previous round's file. The wait also needs the popup to exist and be
            // hidden, because a null popup makes the comparison with false fail.
            file.setLastModified(0)
            screen.binding.btn2.performClick()
            await { file.lastModified() > 0 && screen.popup?.isShowing == false }
            file.readText()
        }
        assertTrue(JSONArray(written[0]).length() > 0)
        // Two exports in a row must give identical text, so a second export replaces the file's
        // content and does not add to it.
        assertEquals(written[0], written[1])
    }

    /**
     * Each round advances the main looper by 50 ms of fake time and sleeps 5 ms of real time so
     * background threads can progress. The assertion fails with "timed out" once 20 s of
     * wall-clock time have passed.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    @Test
    fun returnScreensShowTheAppOpenAdThenClose() {
        val back = Intent().putExtra("switch_app", "switch_app")
        // The time is zeroed first, so the later check for a value above 0 proves that
        // HotOpenActivity recorded a show.
        AdConfig.switchAppLastShowTime = 0
        val realTime = Robolectric.buildActivity(HotOpenActivity::class.java, back).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertTrue(realTime.isFinishing)
        assertTrue(AdConfig.switchAppLastShowTime > 0)

        val events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication())
        // Events logged before the second activity are counted, so drop(before) looks only at what
        // AppOpenActivity logged and not at events from the first activity.
        val before = events.loggedEvents.size
        val loadAndShow = Robolectric.buildActivity(AppOpenActivity::class.java, back).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertTrue(loadAndShow.isFinishing)
        // The scenes_id must match the "switch_app" extra passed in the intent.
        assertTrue(events.loggedEvents.drop(before).any { it.key == "ad_impression" && it.value.getString("scenes_id") == "switch_app" })
    }
}
