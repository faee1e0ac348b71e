/*
 * Tests the rewards screen against a local AppServer. Before each test the server is started and
 * its URL set as NetConfig's host, and after each test the server is stopped. Every test opens
 * RewardsActivity and waits until the first load shows 10 coins and a "+30 coins" check-in label.
 * It then triggers a repeat check-in, the extra check-in text, a push tap or a task's ad. Finally
 * it polls the bound views or RewardsViewModel until the server's answers appear.
 */
package com.fentalix.beetsshort.ui.rewards

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import appserver.AppServer
import com.drake.net.NetConfig
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.notification.PushNotificationTest
import com.fentalix.beetsshort.ui.mine.CoinsRecordActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import viewmodel.RewardsViewModel
import java.util.concurrent.TimeUnit

/** Rewards against the app-server stand-in: the day's check-in, a task's rewarded ad, the coins record. */
@RunWith(RobolectricTestRunner::class)
class RewardsTest {
    /**
     * A new server is started for every test and stopped after it.
     */
    private lateinit var server: AppServer

    @Before
    fun startServer() {
        // The host is set before any activity opens, so the screen's requests go to this server.
        server = AppServer.start()
        NetConfig.host = server.url()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Makes up to 400 rounds, each advancing the looper by 50 ms of fake time and sleeping 10 ms
     * of real time. That gives about 20 s of looper time and at least 4 s of wall time. If done
     * never holds, it throws an AssertionError naming what was awaited.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        for (i in 0 until 400) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        throw AssertionError("waited for $what")
    }

    /**
     * The intent is null for a plain start or is the one from a tapped notification. The method
     * returns only after the first check-in has shown: 10 coins and a "+30 coins" label for the
     * next claim.
     */
    private fun open(intent: Intent? = null): RewardsFragment {
        val activity = Robolectric.buildActivity(RewardsActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.flContainer) as RewardsFragment
        val binding = fragment.requireBinding()
        waitFor("the check-in") { binding.tvCoins.text.toString() == "10" && binding.tvCheckIn.text.toString() == "+30 coins" }
        return fragment
    }

    @Test
    fun checkInOncePerDayAddsCoinsAndASignedDay() {
        val fragment = open()
        val binding = fragment.requireBinding()
        assertEquals("You have signed in for 1 days in total", binding.tvSignedDays.text.toString())

        val viewModel = ViewModelProvider(fragment)[RewardsViewModel::class.java]
        // A second check-in on the same day must be refused with this error. The extra 500 ms lets
        // any late update land before the test checks that the coins stayed at 10.
        viewModel.checkIn()
        waitFor("the refusal") { viewModel.error.value == "already checked in today" }
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS)
        assertEquals("10", binding.tvCoins.text.toString())
    }

    @Test
    @Config(qualifiers = "w393dp-h851dp")
    fun aTapOnTheExtraCheckInsTextReachesItsButtonNotBack() {
        val fragment = open()
        val activity = fragment.requireActivity()
        val text = fragment.requireBinding().tvCheckIn
        // The tap is sent through the decor view at the text's centre in window coordinates. It
        // therefore reaches whichever view is on top there, as a finger would, instead of calling
        // the text's click handler directly.
        val at = IntArray(2).also { text.getLocationInWindow(it) }
        val x = at[0] + text.width / 2f
        val y = at[1] + text.height / 2f
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        }
        // the refresh after the claim has shown (its coins post went first; a post left pending would hold the app's coins)
        val viewModel = ViewModelProvider(fragment)[RewardsViewModel::class.java]
        // 40 is the first check-in's 10 coins plus the 30 shown on the label.
        waitFor("the extra check-in's coins") { fragment.requireBinding().tvCoins.text.toString() == "40" && viewModel.coinsReward.value == 0 }
        // The page must still be open, showing that the tap did not trigger a back action.
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun aTappedCheckInPushOpensThePageWithTheDaysCheckInDone() {
        val app = RuntimeEnvironment.getApplication()
        // The notification permission is granted first, so the push can be posted and then looked
        // up by its id, 1003.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        PushNotificationTest.receive("check_in")
        val opened = PushNotificationTest.tap(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1003))
        assertEquals(RewardsActivity::class.java.name, opened.component!!.className)
        // open waits for the check-in as in the other tests, so this test passes only if the page
        // opened from the push also completes the day's check-in.
        open(opened)
    }

    @Test
    fun taskAdAddsItsCoinsAndTheRecordListsThem() {
        val fragment = open()
        val binding = fragment.requireBinding()
        binding.recycler.findViewById<View>(R.id.itemWatch).performClick()
        // The watch task adds 20 coins to the 10 from the check-in, giving 30.
        waitFor("the task's coins") { binding.tvCoins.text.toString() == "30" }

        binding.tvCoins1.performClick()
        val opened = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(CoinsRecordActivity::class.java.name, opened.component!!.className)
        val record = Robolectric.buildActivity(CoinsRecordActivity::class.java, opened).setup().get()
        val list = record.findViewById<RecyclerView>(R.id.recycler)
        waitFor("the record") { list.adapter?.itemCount == 2 }
        // The list is measured and laid out at 1080x1920 so the RecyclerView creates child views
        // that getChildAt can read.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val first = list.getChildAt(0)
        // The newest record comes first: the 20-coin watch_ad entry ahead of the earlier check_in.
        assertEquals("watch_ad", first.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("+20 coins", first.findViewById<TextView>(R.id.tvCoins).text.toString())
        assertTrue(list.getChildAt(1).findViewById<TextView>(R.id.tvName).text.toString() == "check_in")
    }
}
