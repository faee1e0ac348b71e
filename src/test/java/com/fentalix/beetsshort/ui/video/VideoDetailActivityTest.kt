/*
 * Drives VideoDetailActivity on the short-play SDK's players, with episode media served by
 * ShortPlayServer. The activity is opened with the extras the app passes, and playback is followed
 * by polling the play index stored in MVVideoConfig. The tests cover resuming at an episode and
 * playing on, the like button, the pause overlay, the episode sheet, unlocking behind a rewarded
 * ad and the resolution popup. Popups in their own windows are found through the window manager's
 * list of root views. The ad-related system properties are cleared after each test so one test's
 * setting cannot carry into the next.
 */
package com.fentalix.beetsshort.ui.video

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.preload.PreloadManager
import app.unlock.ShortPlayCategoryDialog
import com.bytedance.sdk.shortplay.api.PSSDK
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.bytedance.sdk.shortplay.api.ShortPlayFragment
import com.fentalix.beetsshort.ads.VideoPauseView
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ads.AdShowHelper
import com.fentalix.beetsshort.ui.video.control.ResolutionButton
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shortplayserver.ShortPlayServer
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference

/** The detail player as the app opens it (IntentHelper's extras) on the SDK's players and the engine stand-in. */
@RunWith(RobolectricTestRunner::class)
class VideoDetailActivityTest {
    @After
    fun tearDown() {
        // The unlock test sets both properties. Clearing them here also covers the case where that
        // test fails before its own clearProperty runs.
        System.clearProperty("applovin.standin.fail")
        System.clearProperty(REWARD_REVENUE)
    }

    companion object {
        /**
         * The system property that sets the rewarded ad's revenue. The unlock test sets it to 0.02
         * for its successful attempt.
         */
        private const val REWARD_REVENUE = "applovin.standin.revenue.YOUR_MAX_REWARD_AD_UNIT_ID_1"

        /** One of the app server's dramas: three episodes on the SDK server stand-in's media. */
        @JvmStatic fun appDrama(id: Long): ShortVideo {
            val episodes = JSONArray()
            for (i in 1..3) episodes.put(JSONObject().put("episode_index", i).put("episode_id", id * 10 + i)
                .put("file_path", ShortPlayServer.get().url() + "/media/v1001_${i}_480p.mp4"))
            return ShortVideo.convertFromJSON("1", JSONObject().put("name", "Drama $id").put("summary", "").put("cover_image", "")
                .put("video_id", id).put("episode_size", 3).put("category", JSONArray()).put("episodes", episodes))!!
        }
    }

    /**
     * Each round advances the looper by 50 ms and sleeps 5 ms of real time. After 20 s of
     * wall-clock time it fails with the name of the awaited step.
     */
    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out: $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /**
     * playNextIndex is passed through unchanged. Opening with 1 leads to stored play index 2, and
     * the default 0 leads to 1, so the extra counts from zero while MVVideoConfig's index counts
     * from one.
     */
    private fun open(play: ShortPlay, playNextIndex: Int = 0): VideoDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity::class.java)
            .putExtra("SHORT_PLAY_ID", play).putExtra("open_Source", "homepage").putExtra("playNextIndex", playNextIndex)
        return Robolectric.buildActivity(VideoDetailActivity::class.java, intent).setup().get()
    }

    /**
     * Walks the tree depth first: the root comes first if it matches, then the matching
     * descendants in child order.
     */
    private fun views(root: View, type: Class<*>): List<View> = (if (type.isInstance(root)) listOf(root) else emptyList()) +
        ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it), type) } } ?: emptyList())

    @Suppress("UNCHECKED_CAST")
    private fun windowRoots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        return global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
    }

    /** The unlock popup's button, in the windows on screen. */
    @Suppress("UNCHECKED_CAST")
    private fun unlockButton(): View? {
        // Only a visible button counts, so the method returns null while the popup is hidden or
        // absent.
        return windowRoots().firstNotNullOfOrNull { it.findViewById<View>(R.id.btnUnlock)?.takeIf { b -> b.isShown } }
    }

    @Test
    fun aDramaOpensAtTheNextEpisodeAndPlaysOnIntoTheHistory() {
        val drama = appDrama(7001)
        val activity = open(drama, playNextIndex = 1)
        await("episode 2") { MVVideoConfig.getCurrentPlayIndex(7001) == 2 }
        // Once the drama plays, its id heads the play history.
        assertEquals("7001", MVVideoConfig.playUrlList.first())
        assertEquals("Drama 7001", MVVideoConfig.getVideoData(7001)!!.title)
        // the video fills the player's page
        val page = activity.findViewById<View>(R.id.containerFg)
        val video = views(page, android.view.TextureView::class.java).first { it.isShown }
        // The first visible TextureView under the player page must have exactly the page's width
        // and height.
        assertEquals(listOf(page.width, page.height), listOf(video.width, video.height))
        // the like button puts the drama on My List
        activity.binding.btnLikeIt.performClick()
        assertTrue(activity.binding.btnLikeIt.isSelected && "7001" in MVVideoConfig.followUrlList)

        // the viewer's pause shows the native-ad overlay; its close plays on
        (activity.supportFragmentManager.findFragmentById(R.id.containerFg) as ShortPlayFragment).pausePlay()
        // The overlay must appear as a VideoPauseView somewhere in the activity's window.
        await("pause overlay") { views(activity.window.decorView, VideoPauseView::class.java).isNotEmpty() }
        activity.findViewById<View>(R.id.iv_ad_close).performClick()
        // The close click must remove the overlay at once, with no looper time passed.
        assertTrue(views(activity.window.decorView, VideoPauseView::class.java).isEmpty())
        // After the close, playback must carry on to episode 3 with no further input.
        await("episode 3 after 2") { MVVideoConfig.getCurrentPlayIndex(7001) == 3 }
    }

    @Test
    fun anEpisodePickedInTheSheetPlays() {
        val activity = open(appDrama(7002))
        await("episode 1") { MVVideoConfig.getCurrentPlayIndex(7002) == 1 }
        activity.binding.btnList.performClick()
        // idle lets the sheet's fragment transaction commit, so the sheet can be found by its
        // "episodes" tag.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("episodes") as ShortPlayCategoryDialog
        val root = sheet.requireView()
        // The sheet's root is measured and laid out by hand, so the episode grid binds its items
        // and adapter position 2 has a view holder.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()
        val grid = views(root, RecyclerView::class.java).first { (it as RecyclerView).layoutManager is GridLayoutManager } as RecyclerView
        // Adapter position 2 is the third episode, matching the index 3 awaited next.
        grid.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.itemVideo).performClick()
        await("episode 3 picked") { MVVideoConfig.getCurrentPlayIndex(7002) == 3 }
        // Picking an episode must also close the sheet and remove its fragment.
        await("sheet closed") { activity.supportFragmentManager.findFragmentByTag("episodes") == null }
    }

    @Test
    fun aLockedEpisodeUnlocksAfterTheRewardedAdAndStaysLockedWhenTheAdFails() {
        // With only episode 1 free, opening at playNextIndex 1 asks for episode 2, which brings up
        // the unlock popup.
        MVVideoConfig.setFreeEpIndex(7003, 1)
        MVVideoConfig.adUnlockEpCount = 1
        // The property makes the ads fail for the first attempt. The placements are then dropped
        // from PreloadManager and the ad config is reloaded, so the ads load again under the
        // property just set.
        System.setProperty("applovin.standin.fail", "*")
        listOf("int_ad", "reward_ad", "splash_session_ad", "native_ad").forEach { PreloadManager.removePlacement(it) }
        AdShowHelper.loadAdConfig()
        val activity = open(appDrama(7003), playNextIndex = 1)
        await("unlock popup") { unlockButton() != null }
        unlockButton()!!.performClick()
        // Thirty seconds of looper time let the failed attempt run its course. Afterwards both
        // indexes must still be 1, so episode 2 stayed locked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(1, MVVideoConfig.getFreeEpIndex(7003))
        assertEquals(1, MVVideoConfig.getCurrentPlayIndex(7003))

        System.clearProperty("applovin.standin.fail")
        // For the second attempt the failure is lifted and the rewarded ad reports 0.02 in
        // revenue. The placements are then reloaded the same way.
        System.setProperty(REWARD_REVENUE, "0.02")
        listOf("int_ad", "reward_ad", "splash_session_ad", "native_ad").forEach { PreloadManager.removePlacement(it) }
        AdShowHelper.loadAdConfig()
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(1100) // the unlock button lets one click a second through
        unlockButton()!!.performClick()
        // A granted reward raises the free index above 1.
        await("reward") { MVVideoConfig.getFreeEpIndex(7003) > 1 }
        await("episode 2 unlocked") { MVVideoConfig.getCurrentPlayIndex(7003) == 2 }
        // the next locked episode unlocks by itself after the first unlock
        await("episode 3 auto-unlocked") { MVVideoConfig.getCurrentPlayIndex(7003) == 3 }
        // The free index ends at 3: the ad unlocked episode 2, and the automatic unlock that
        // followed unlocked episode 3.
        assertEquals(3, MVVideoConfig.getFreeEpIndex(7003))
    }

    @Test
    fun theResolutionPopupSwitchesThePlayersResolution() {
        // The feed is requested only after the SDK reports that it is initialised.
        await("SDK") { PSSDK.hasInitialized() }
        // The AtomicReference carries the list from the listener's callback, which may run on
        // another thread, to the polling loop.
        val feed = AtomicReference<List<ShortPlay>>()
        PSSDK.requestFeedList(1, 10, object : PSSDK.FeedListResultListener {
            override fun onFail(info: PSSDK.ErrorInfo) = fail(info.msg)
            override fun onSuccess(result: PSSDK.FeedListLoadResult<ShortPlay>) = feed.set(result.dataList)
        })
        await("feed") { feed.get() != null }
        val activity = open(feed.get()[0])
        // The lambdas look the views up on every call, so each check sees the current button and
        // label rather than views captured before the player built them.
        val button = { views(activity.window.decorView, ResolutionButton::class.java).firstOrNull { it.isShown } }
        val label = { (views(button()!!, TextView::class.java).first() as TextView).text.toString() }
        await("resolution label") { button()?.let { label().isNotEmpty() } == true }
        val before = label()
        button()!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The resolution rows are in a popup window, so they are collected by their tvResolution
        // id across all window roots. More than one row is needed to have another resolution to
        // switch to.
        val rows = windowRoots().flatMap { views(it, TextView::class.java) }.filter { it.id == R.id.tvResolution } as List<TextView>
        assertTrue(rows.size > 1)
        // The test clicks the first row whose text differs from the current label, and the
        // button's label must then read exactly that row's text.
        rows.first { it.text.toString() != before }.also { it.performClick() }.text.toString().let { chosen ->
            assertEquals(chosen, label())
        }
    }
}
