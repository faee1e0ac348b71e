/*
 * Drives the Home tab under Robolectric against the local app server. The tests cover the Discover
 * groups and paging, a row's click into the detail screen and the back interstitial, the error
 * page's retry, the ranking tabs and the idle recommend popup. Each test builds its own activity,
 * through start or directly, and waitFor runs the main looper while background requests finish.
 * configRequestRunning reads the view model's private requesting flag by reflection, so a test can
 * wait until a config request has fully ended.
 */
package app.discover

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.model.DiscoverData
import app.tellato.DramaHomeViewModel
import appserver.AppServer
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.drake.brv.utils.models
import com.drake.net.NetConfig
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ui.MainActivity
import com.fentalix.beetsshort.ui.recommend.RecommendDialogActivity
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig
import com.fentalix.beetsshort.util.sp.PushSpManager
import com.fentalix.beetsshort.util.sp.SessionCounter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** A config request still runs: the view model drops another until then, and a failed one ends just after its error shows. */
fun DramaHomeViewModel.configRequestRunning() =
    DramaHomeViewModel::class.java.getDeclaredField("requesting").apply { isAccessible = true }.getBoolean(this)

/** The Home tab hosted in a plain activity (or in the main screen), against the app-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    // Set by start or by a test that builds MainActivity itself; close tears down whichever was
    // built.
    private lateinit var controller: ActivityController<out AppCompatActivity>
    private val activity get() = controller.get()

    @Before
    fun home() {
        // Sends every request to the test server; a test may change the host before start to make
        // requests fail.
        NetConfig.host = AppServer.get().url()
    }

    @After
    fun close() = controller.pause().stop().destroy().let { }

    /** Home; [afterTheFeed] as at the app's start, when the Shorts feed has asked the shared view model first. */
    private fun start(afterTheFeed: Boolean = false) {
        controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        var recommends = 0
        if (afterTheFeed) {
            // Requesting before the fragment is added gives the activity-scoped view model a
            // config result first, as the Shorts feed does at app start.
            viewModel().requestConfig()
            waitFor { viewModel().getDiscoverLive().value != null && !viewModel().configRequestRunning() }
            viewModel().getHotRecommendLive().observeForever { recommends++ }
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, HomeFragment()).commitNow()
        // the feed's result and Home's own each ask for a recommend
        if (afterTheFeed) waitFor { recommends == 2 }
    }

    // Up to 1500 rounds of about 20 ms, roughly 30 s. Each round first runs the main looper's
    // queued tasks, so results of background requests are delivered before the check.
    private fun waitFor(what: () -> Boolean) {
        for (i in 0 until 1500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun list() = activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        .requireView().findViewById<RecyclerView>(R.id.rv_list)

    // Keys of the Discover group models in list order, skipping video items.
    private fun sections() = list().models.orEmpty().filterIsInstance<DiscoverData>().map { it.key }

    private fun videos() = list()?.models.orEmpty().filterIsInstance<ShortVideo>()

    private fun viewModel() = ViewModelProvider(activity)[DramaHomeViewModel::class.java]

    @Test
    fun discoverShowsTheGroupsOnceAndLoadsTheSecondPage() {
        start(afterTheFeed = true)
        // Each group appears once, although both the feed's config result and Home's own load
        // arrived.
        assertEquals(listOf("drama_banner", "drama_hot", "drama_female", "drama_male", "drama_all"), sections())
        assertEquals(20, videos().size)

        // Scrolling to the last item loads the next page: 20 videos become 30.
        list().scrollToPosition(list().adapter!!.itemCount - 1)
        waitFor { videos().size == 30 }

        // a drama played comes back as the history row and the recently-played bar
        MVVideoConfig.saveVideoData(videos()[0])
        MVVideoConfig.addPlayUrl(videos()[0].id.toString())
        // On resume Home reads the saved play history; the history group then sits second, after
        // the banner.
        controller.pause().resume()
        assertEquals("drama_history", sections()[1])
        val recent = activity.findViewById<View>(R.id.layout_recent)
        assertEquals(View.VISIBLE, recent.visibility)
    }

    @Test
    fun aRowOpensTheDetailScreenWithItsDramaWhoseBackShowsTheInterstitialAndTheIconOpensSearch() {
        // Home in the main screen, whose ad base takes the detail's result
        MVVideoConfig.mainPageTabShowPosition = 0
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { videos().isNotEmpty() }
        // Drains the activities started during launch, so the next one read is the one the row
        // opens.
        while (shadowOf(activity).nextStartedActivity != null) continue
        val female = list().models!!.indexOfFirst { it is DiscoverData && it.key == "drama_female" }
        list().scrollToPosition(female)
        shadowOf(Looper.getMainLooper()).idle()
        val femaleRow = list().findViewHolderForAdapterPosition(female)!!.itemView
        val row = femaleRow.findViewById<RecyclerView>(R.id.rv_list)
        // Clicks the first drama of the nested female row.
        row.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.fentalix.beetsshort.ui.video.VideoDetailActivity", intent.component!!.className)
        val drama = intent.getParcelableExtra("SHORT_PLAY_ID", ShortVideo::class.java)!!
        assertEquals(row.models!![0], drama)
        assertEquals("homepage", intent.getStringExtra("open_Source"))

        // back from the detail past its new-user protection: the detail-back interstitial shows and closes
        PushSpManager.setDetailBackShowCount(99)
        PushSpManager.lastCloseTime = 0
        MVVideoConfig.interstitialIntervalLastShowTime = 0
        // Handing the detail's result to MainActivity triggers the interstitial; lastCloseTime,
        // zeroed above, turns non-zero when it closes.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null)
        waitFor { PushSpManager.lastCloseTime > 0 }

        activity.findViewById<View>(R.id.iv_search).performClick()
        assertEquals("com.fentalix.beetsshort.ui.search.SearchActivity",
            shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aServerErrorShowsTheErrorPageAndRetryRecovers() {
        // the server answers 404 under this prefix
        NetConfig.host = AppServer.get().url() + "/none"
        start()
        // Also waits for the failed request to end, so the retry isn't dropped as a duplicate of a
        // running request.
        waitFor { activity.findViewById<View>(R.id.tvError)?.isShown == true && !viewModel().configRequestRunning() }

        NetConfig.host = AppServer.get().url()
        // With the host restored, tapping the error text retries and the list comes back.
        activity.findViewById<View>(R.id.tvError).performClick()
        waitFor { videos().isNotEmpty() }
        assertEquals(View.VISIBLE, list().visibility)
    }

    @Test
    fun rankingSwitchesBetweenHotAndNew() {
        start()
        waitFor { videos().isNotEmpty() }
        val tabs = activity.supportFragmentManager.fragments.first().requireView()
            .findViewById<ViewGroup>(R.id.layout_tab)
        // The second tab switches Home to its ranking page.
        tabs.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val ranking = activity.supportFragmentManager.fragments.first().childFragmentManager.fragments
            .filterIsInstance<RankingFragment>().single()
        fun shownList() = ranking.childFragmentManager.fragments.filterIsInstance<RankingTabs>()
            .single { !it.isHidden }.requireView().findViewById<RecyclerView>(R.id.rv_list)
        waitFor { !shownList().models.isNullOrEmpty() }
        val hot = shownList().models!!.map { (it as ShortVideo).id }

        // The ranking's own second tab switches from hot to new; the hidden tab keeps its list, so
        // shownList reads only the visible one.
        ranking.requireView().findViewById<ViewGroup>(R.id.layout_tab).getChildAt(1).performClick()
        waitFor { !shownList().models.isNullOrEmpty() }
        val new = shownList().models!!.map { (it as ShortVideo).id }
        // The server gives 15 hot dramas and a new list starting with id 1029, so the two lists
        // differ.
        assertEquals(15, hot.size)
        assertEquals(1029L, new[0])
        assertTrue(hot != new)
    }

    @Test
    fun thePopupOpensAfterTheIdleTimeOnlyWhileDiscoverIsShownOnceADay() {
        // A selected tag of 2 is why the popup's drama belongs to category 2, checked below.
        SessionCounter.saveSelectedTags("[2]")
        start(afterTheFeed = true)
        // away from Discover (another tab or screen) it doesn't open
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Paused after 5 s, the next 20 s open nothing.
        controller.pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertNull(shadowOf(activity).nextStartedActivity)

        controller.resume()
        // After resume the wait counts from zero: 9 s open nothing and the tenth opens the popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertNull(shadowOf(activity).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val popup = shadowOf(activity).nextStartedActivity
        assertEquals(RecommendDialogActivity::class.java.name, popup.component!!.className)
        val drama = popup.getParcelableExtra("video_info", ShortVideo::class.java)!!
        assertEquals(2L, drama.categories[0].id)

        // the popup records its show and opens the drama
        val dialog = Robolectric.buildActivity(RecommendDialogActivity::class.java, popup).setup().get()
        // The watch button opens the detail screen with the same drama.
        dialog.findViewById<View>(R.id.btn_watch).performClick()
        val detail = shadowOf(dialog).nextStartedActivity
        assertEquals("com.fentalix.beetsshort.ui.video.VideoDetailActivity", detail.component!!.className)
        assertEquals(drama.id, detail.getParcelableExtra("SHORT_PLAY_ID", ShortVideo::class.java)!!.id)

        // back on Home the same day: no second popup
        controller.pause().resume()
        // 20 s is twice the idle time, so a second popup would have opened without the daily
        // limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
