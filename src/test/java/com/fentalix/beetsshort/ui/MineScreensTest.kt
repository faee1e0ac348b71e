/*
 * Robolectric tests of the settings screen and the history screen. Settings buttons start
 * WebViewActivity, which is then built from that same intent, and its lazily created WebView is
 * reached by reflection. The auto-unlock switch is checked against SessionCounter and against a
 * rebuilt screen. History tests store a played and a followed ShortVideo in MVVideoConfig, find
 * each tab's fragment, lay out its list and read the row views. With nothing stored, both tabs
 * show the empty state.
 */
package com.fentalix.beetsshort.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.drake.brv.PageRefreshLayout
import com.drake.statelayout.Status
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ui.history.FollowListFragment
import com.fentalix.beetsshort.ui.history.HistoryActivity
import com.fentalix.beetsshort.ui.history.PlayListFragment
import com.fentalix.beetsshort.ui.mine.SettingActivity
import com.fentalix.beetsshort.ui.mine.WebViewActivity
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig
import com.fentalix.beetsshort.util.sp.SessionCounter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Me tab's screens: settings with its web pages, and the history of played and followed dramas. */
@RunWith(RobolectricTestRunner::class)
class MineScreensTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun settingsOpensTheAgreementAndPrivacyPagesInTheWebView() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val pages = listOf(R.id.btnTermsOfService to "https://docs.example/user-agreement",
            R.id.btnPrivacyPolicy to "https://docs.example/privacy-policy")
        for ((button, address) in pages) {
            settings.findViewById<View>(button).performClick()
            val started = shadowOf(settings).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, started.component!!.className)
            assertEquals(address, started.getStringExtra("url"))

            val page = Robolectric.buildActivity(WebViewActivity::class.java, started).setup().get()
            // Kotlin's by lazy keeps a Lazy in a field ending in $delegate. Reading value creates
            // the WebView if it does not exist yet.
            @Suppress("UNCHECKED_CAST")
            val web = (WebViewActivity::class.java.getDeclaredField("webView\$delegate")
                .apply { isAccessible = true }.get(page) as Lazy<WebView>).value
            // The screen loads the URL it was handed under the "url" extra.
            assertEquals(address, shadowOf(web).lastLoadedUrl)
            // Robolectric's WebView does not finish loading pages by itself, so the callback is
            // called by hand. After it, the WebView is expected to be the first child of the
            // container.
            web.webViewClient.onPageFinished(web, address)
            assertSame(web, page.findViewById<android.view.ViewGroup>(R.id.web_container).getChildAt(0))
        }
    }

    @Test
    fun settingsAutoUnlockSwitchIsStored() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val switch = settings.findViewById<View>(R.id.ivAuto)
        // The switch starts on, so one click turns it off.
        assertTrue(switch.isSelected)
        switch.performClick()
        // The click stores the new value at once, with no save step.
        assertFalse(SessionCounter.isAutoUnlockShortPlay())
        assertFalse(Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            .findViewById<View>(R.id.ivAuto).isSelected)
    }

    private inline fun <reified F : Fragment> page(history: HistoryActivity): PageRefreshLayout {
        // Idling first lets the pager attach its fragments. The reified F makes the `is F` check
        // possible at run time.
        idle()
        val fragment = history.supportFragmentManager.fragments.first { it is F }
        return fragment.requireView() as PageRefreshLayout
    }

    private fun row(page: PageRefreshLayout, position: Int): View {
        val recycler = page.findViewById<RecyclerView>(R.id.recycler)
        // The 0 height spec is UNSPECIFIED, so every row is laid out and the requested position
        // has a holder.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        recycler.layout(0, 0, 1080, recycler.measuredHeight)
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun historyShowsDramasPlayedAndFollowedAndARowOpensTheDrama() {
        val played = ShortVideo(7L, "Night Train", 20, 0, "", "", "en")
        val followed = ShortVideo(9L, "Harbour Lights", 12, 0, "", "", "en")
        MVVideoConfig.saveVideoData(played)
        MVVideoConfig.saveVideoData(followed)
        // Play index 3 gives "EP3/EP20", with 20 being the third constructor argument. The
        // followed drama has no index set, and the test expects it to show EP1.
        MVVideoConfig.setCurrentPlayIndex(7L, 3)
        MVVideoConfig.addPlayUrl("7")
        // The lists take drama ids as strings, "7" and "9", which match the ShortVideo ids.
        MVVideoConfig.updateFollowUrlList("9", 1)

        val history = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val playList = page<PlayListFragment>(history)
        val playedRow = row(playList, 0)
        assertEquals("Night Train", playedRow.findViewById<TextView>(R.id.tvName).text)
        assertEquals("EP3/EP20", playedRow.findViewById<TextView>(R.id.tvEpisodes).text)
        // The follow marker is hidden in the played list but shown and selected in the followed
        // list.
        assertEquals(View.GONE, playedRow.findViewById<View>(R.id.ivFollow).visibility)

        playedRow.performClick()
        val detail: Intent = shadowOf(history).nextStartedActivity
        assertEquals("com.fentalix.beetsshort.ui.video.VideoDetailActivity", detail.component!!.className)
        // open_Source tells the detail screen that the drama was opened from history.
        assertEquals("record_page", detail.getStringExtra("open_Source"))
        assertEquals(7L, detail.getParcelableExtra<ShortVideo>("SHORT_PLAY_ID")!!.id)

        // Tab 1 is the followed list. page() idles first, so the newly selected fragment exists
        // before it is searched for.
        history.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val followRow = row(page<FollowListFragment>(history), 0)
        assertEquals("Harbour Lights", followRow.findViewById<TextView>(R.id.tvName).text)
        assertEquals("EP1/EP12", followRow.findViewById<TextView>(R.id.tvEpisodes).text)
        assertTrue(followRow.findViewById<View>(R.id.ivFollow).isSelected)
    }

    @Test
    fun historyWithNothingPlayedOrFollowedShowsTheEmptyState() {
        val history = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        // The empty state depends on nothing having been stored as played or followed in this
        // test.
        assertEquals(Status.EMPTY, page<PlayListFragment>(history).stateLayout!!.status)
        history.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        assertEquals(Status.EMPTY, page<FollowListFragment>(history).stateLayout!!.status)
    }
}
