/*
 * Hosts the Shorts tab's ShortsFragment in a bare AppCompatActivity under Robolectric and drives
 * its VideoFeedFragment pager against AppServer. The tests check playback order, native ad pages,
 * favourites, opening the detail screen, the error page's retry and the timed reward purse. feed()
 * points NetConfig at the server, empties the ad pools, reloads the ad config and records how many
 * analytics events already exist. played() and the ad-impression check then look only at events
 * logged after that mark. waitFor advances the main looper's clock until a condition holds, and
 * close() tears down the activity, so each test must call start() first.
 */
package app.video.feed

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.discover.configRequestRunning
import app.model.FeedAdData
import app.model.FeedVideoData
import app.model.VideoPlayControlListEvent
import app.preload.PreloadManager
import app.tellato.DramaHomeViewModel
import appserver.AppServer
import com.appsflyer.AppsFlyerLib
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.drake.net.NetConfig
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ads.AdShowHelper
import com.fentalix.beetsshort.ui.video.control.AllEpisodeButton
import com.fentalix.beetsshort.ui.video.control.FavoritesButton
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig
import com.fentalix.beetsshort.util.sp.SpManager
import com.fentalix.beetsshort.widget.RewardCountDownView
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
import org.robolectric.android.controller.ActivityController
import shorts.ShortsFragment
import util.holder.EventBus
import java.time.Duration

/** The Shorts tab (MainActivity's shorts.ShortsFragment) hosted in a plain activity, on the app-server and player stand-ins. */
@RunWith(RobolectricTestRunner::class)
class VideoFeedTest {
    /**
     * Set only in start(); close() pauses and destroys it, so a test that never calls start()
     * would fail there on the uninitialised lateinit.
     */
    private lateinit var controller: ActivityController<AppCompatActivity>
    private val activity get() = controller.get()
    /**
     * The twelve video ids 1010 to 1021 the feed is expected to hold, in order; both the paging
     * test and the retry test compare against this list.
     */
    private val feedIds = (1010L..1021L).toList()
    /**
     * Number of AppsFlyerLib events logged before this test; played() drops that many, so events
     * from earlier tests in the same run are not counted.
     */
    private var logged = 0

    @Before
    fun feed() {
        // failThenRetry later appends "/none" to this host so that loads fail, then restores it.
        NetConfig.host = AppServer.get().url()
        // the ad placements live in objects that outlast one test's Application: start from empty pools
        listOf("int_ad", "reward_ad", "splash_session_ad", "native_ad").forEach { PreloadManager.removePlacement(it) }
        // Reloads the ad config after the pools were emptied, so placements are filled again for
        // this test alone.
        AdShowHelper.loadAdConfig()
        // Taken after the config reload, so events logged while loading ads do not shift the mark.
        logged = AppsFlyerLib.getInstance().loggedEvents.size
    }

    @After
    fun close() {
        System.clearProperty("applovin.standin.fail")
        controller.pause().stop().destroy()
    }

    private fun start() {
        controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, ShortsFragment()).commitNow()
    }

    /**
     * Polls at most 1000 rounds, each advancing the looper clock 50 ms and running due tasks, so
     * up to 50 s of simulated time can pass. The 5 ms real sleep gives background threads time to
     * deliver results.
     */
    private fun waitFor(what: () -> Boolean) {
        for (i in 0 until 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (what()) return
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }

    /**
     * Searched from the activity, so it finds the pager of whichever feed fragment is attached.
     */
    private fun pager() = activity.findViewById<ViewPager2>(R.id.view_pager)

    /**
     * Null until the feed has its data and sets the adapter, which is why every test waits for a
     * non-null adapter before paging.
     */
    private fun adapter() = pager().adapter as VideoFeedFragment.FeedPagerAdapter?

    /** The feed's page in front: the resumed one. */
    private fun page() = (activity.supportFragmentManager.fragments.single() as VideoFeedFragment)
        .childFragmentManager.fragments.single { it.isResumed }

    /**
     * True once a successful "drama_play" event for this id was logged after the mark; both sides
     * go through toString(), so a Long or a String id value matches.
     */
    private fun played(id: Long) = AppsFlyerLib.getInstance().loggedEvents.drop(logged)
        .any { it.key == "drama_play" && it.value["status"] == "success" && it.value["id"].toString() == id.toString() }

    /**
     * Depth-first search from root, the decor view by default, returning the first view of the
     * type that is shown, with children taken in index order. A matching but hidden ViewGroup is
     * not returned, yet its children are still searched.
     */
    private fun <V : View> shown(type: Class<V>, root: View = activity.window.decorView): V? = when {
        type.isInstance(root) && root.isShown -> type.cast(root)
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { shown(type, root.getChildAt(it)) }
        else -> null
    }

    /**
     * Pages through the whole adapter one position at a time: each video must report a play, and
     * each ad page must hold its native ad view.
     */
    @Test
    fun theFeedPagesThroughItsGroupPlayingEachEpisodeWithNativeAdPagesAtTheComputedPositions() {
        start()
        waitFor { adapter() != null }
        val played = mutableListOf<Long>()
        var position = 0
        // itemCount is read again each round, so items the adapter adds while the test is paging
        // are still visited.
        while (position < adapter()!!.itemCount) {
            // smoothScroll false switches pages at once, with no scroll animation to wait for.
            pager().setCurrentItem(position, false)
            val item = adapter()!!.getFeedItem(position)
            if (item is FeedVideoData) {
                // Each episode must play when its page comes to the front before the loop moves
                // on.
                waitFor { played(item.video.id) }
                played += item.video.id
            } else {
                // Runs the pending main-thread work so the ad fragment has bound its native ad
                // view before the child count is checked.
                shadowOf(Looper.getMainLooper()).idle()
                // the ad page shows the ready native ad
                assertEquals(1, (page() as VideoNativeAdFragment).binding.root.childCount)
            }
            position++
        }
        // The videos must play in feed order with none skipped; ad pages add nothing to this list.
        assertEquals(feedIds, played)
        val ads = (0 until adapter()!!.itemCount).filter { adapter()!!.getFeedItem(it) is FeedAdData }
        // With twelve videos, the ads at 2, 6 and 10 give 2 videos, an ad, 3 videos, an ad, 3
        // videos, an ad, then the last 4 videos: 15 items in all.
        assertEquals(listOf(2, 6, 10), ads)
    }

    @Test
    fun withoutAReadyNativeAdTheFeedGoesOnWithVideos() {
        // The fail property is cleared again in close(). With it set, the native pool emptied and
        // the config reloaded, the test expects no ad item at position 2 and the count to stay at
        // 12.
        System.setProperty("applovin.standin.fail", "*")
        PreloadManager.removePlacement("native_ad")
        AdShowHelper.loadAdConfig()
        start()
        waitFor { adapter() != null }
        // Pages up to position 2, where the paging test finds its first ad.
        for (position in 0..2) pager().setCurrentItem(position, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(12, adapter()!!.itemCount)
        assertTrue(adapter()!!.getFeedItem(2) is FeedVideoData)
    }

    @Test
    fun favouriteStoresTheDramaInMyListAndTheListAndDescriptionOpenTheDetailsEpisodes() {
        start()
        // Waiting for the first video's play event means its page is the resumed one that page()
        // returns.
        waitFor { played(1010) }
        // Searches only inside the front page, so a button on another page can't match.
        val favourite = shown(FavoritesButton::class.java, page().requireView())!!
        favourite.performClick()
        // The follow list stores drama ids as strings.
        assertTrue("1010" in MVVideoConfig.followUrlList)
        assertTrue(favourite.isSelected)
        MVVideoConfig.updateFollowUrlList("1010", 1) // followed again elsewhere: one unfollow still takes it out
        favourite.performClick()
        assertFalse("1010" in MVVideoConfig.followUrlList)

        shown(AllEpisodeButton::class.java, page().requireView())!!.performClick()
        // nextStartedActivity removes the recorded intent, so the later call at the description
        // tap sees only that tap's intent.
        val list = shadowOf(activity).nextStartedActivity
        assertEquals("com.fentalix.beetsshort.ui.video.VideoDetailActivity", list.component!!.className)
        assertEquals(1010L, list.getParcelableExtra("SHORT_PLAY_ID", ShortVideo::class.java)!!.id)
        assertTrue(list.getBooleanExtra("openVideoList", false))

        // A second entry point to the same detail screen; it must also open it with the episode
        // list shown.
        page().requireView().findViewById<View>(R.id.layout_watch_all).performClick()
        val description = shadowOf(activity).nextStartedActivity
        assertEquals(1010L, description.getParcelableExtra("SHORT_PLAY_ID", ShortVideo::class.java)!!.id)
        assertTrue(description.getBooleanExtra("openVideoList", false))
    }

    @Test
    fun theEndOfAnEpisodeOpensTheDetailScreenAtTheNextEpisode() {
        start()
        // No tap is made: the test waits until playback of the first episode ends and the fragment
        // starts another screen by itself.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals("com.fentalix.beetsshort.ui.video.VideoDetailActivity", detail.component!!.className)
        assertEquals(1010L, detail.getParcelableExtra("SHORT_PLAY_ID", ShortVideo::class.java)!!.id)
        // The default 0 differs from the expected 1, so a missing extra fails the check.
        assertEquals(1, detail.getIntExtra("playNextIndex", 0))
        // The default true makes a missing extra fail this check; the end-of-episode path must ask
        // for the list closed.
        assertFalse(detail.getBooleanExtra("openVideoList", true))
        // The saved play index for drama 1010 is expected to be 2 after the episode ends.
        assertEquals(2, MVVideoConfig.getCurrentPlayIndex(1010))
    }

    @Test
    fun aFailedLoadShowsTheErrorPageAndRetryLoadsTheFeed() {
        // the feed's group id, saved from an earlier start's app config
        SpManager.setString("drama_feed", "108")
        failThenRetry()
    }

    /**
     * The same path without a stored group id, so the retry itself has to bring in the feed.
     */
    @Test
    fun retryAfterAFailedFirstStartAsksForTheConfigAndShowsTheFeed() = failThenRetry()

    private fun failThenRetry() {
        // Every app-server request now goes to a path under "/none", which the test expects to
        // fail and bring up the tvError page.
        NetConfig.host = AppServer.get().url() + "/none"
        start()
        // Also waits until the config request has stopped, so the retry tap does not overlap a
        // request still running against the failing host.
        waitFor { activity.findViewById<View>(R.id.tvError)?.isShown == true &&
            !ViewModelProvider(activity)[DramaHomeViewModel::class.java].configRequestRunning() }

        // Restores the working host before the retry tap.
        NetConfig.host = AppServer.get().url()
        activity.findViewById<View>(R.id.tvError).performClick()
        waitFor { adapter() != null }
        // The cast throws if any of the first twelve items is an ad, so the reloaded feed must
        // start with all twelve videos in order.
        assertEquals(feedIds, (0 until 12).map { (adapter()!!.getFeedItem(it) as FeedVideoData).video.id })
    }

    @Test
    fun thePurseCountsDownThenItsTapShowsTheRewardedAdWhoseRewardComesBack() {
        // Subscribed before start() so events posted while the feed starts are buffered;
        // bus.cancel() releases it at the end.
        val bus = EventBus.events()
        // Uptime follows the looper's simulated clock, which waitFor advances.
        val started = SystemClock.uptimeMillis()
        start()
        val purse = shown(RewardCountDownView::class.java)!!
        val ready = purse.findViewById<View>(R.id.countDownReward)
        // The reward button stays hidden until the countdown ends.
        assertEquals(View.GONE, ready.visibility)
        waitFor { ready.visibility == View.VISIBLE }
        // PushSpManager.getTimedRewardSeconds(): 5 s unless set
        assertTrue(SystemClock.uptimeMillis() - started >= 5000)

        ready.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // tryReceive returns a failure once the buffer is empty, which ends the sequence, so this
        // drains only the events already posted.
        val events = generateSequence { bus.tryReceive().getOrNull() }.map { it.value }
            .filterIsInstance<VideoPlayControlListEvent>().toList()
        bus.cancel()
        // the tap pauses the feed; the ad's reward posts the second event (a failed ad would resume: true)
        assertEquals(listOf(VideoPlayControlListEvent(false), VideoPlayControlListEvent(false)), events)
        // The rewarded impression must be logged with the "timed" scene.
        assertTrue(AppsFlyerLib.getInstance().loggedEvents.drop(logged)
            .any { it.key == "ad_impression" && it.value["scenes_id"] == "timed" && it.value["ad_type"] == "RewardedVideo" })
    }
}
