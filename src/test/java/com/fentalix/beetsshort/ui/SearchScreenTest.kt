/*
 * Robolectric tests of SearchActivity against the server the Application configures. Each test
 * opens the screen, waits for the trending list, types a keyword and fires the IME search action.
 * It then polls the BRV binding adapter's models: a TypeOption header followed by ShortVideo rows,
 * or an EnabledState first when nothing matches. The stored "drama_all" value is switched between
 * "105" and "999" to get successful and failing requests.
 */
package com.fentalix.beetsshort.ui

import android.os.Looper
import android.text.Spanned
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.EnabledState
import app.model.TypeOption
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.bindingAdapter
import com.drake.spannable.span.ColorSpan
import com.drake.statelayout.Status
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ui.search.SearchActivity
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig
import com.fentalix.beetsshort.util.sp.PushSpManager
import com.fentalix.beetsshort.util.sp.SessionCounter
import com.fentalix.beetsshort.util.sp.SpManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Search by keyword against the app-server stand-in (the Application points Net at it). */
@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {

    @Before
    fun groups() {
        // Set before every test, so an earlier test that switched the value does not leave failing
        // requests behind.
        SpManager.setString("drama_all", "105")
        SpManager.setString("drama_hot", "102")
        // no genres chosen: the hot list is the one recommended (the store outlives other tests' Applications)
        SessionCounter.saveSelectedTags("[]")
    }

    /**
     * Tries up to 1500 times, about 30 seconds, with the condition checked after each idle so work
     * that is already queued ends the wait at once. Unlike the push test's await, it fails on
     * timeout.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /** The screen, once its trending list (no keyword) is in. */
    private fun open() = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        .also { screen -> waitFor { screen.models().isNotEmpty() } }

    private fun SearchActivity.recycler() = findViewById<RecyclerView>(R.id.recycler)
    private fun SearchActivity.models() = recycler().bindingAdapter.models.orEmpty()
    /**
     * Returns null when the position is past the end or is not a TypeOption header.
     */
    private fun SearchActivity.header(position: Int) = (models().getOrNull(position) as? TypeOption)?.type

    private fun SearchActivity.search(keyword: String) {
        // IME_ACTION_SEARCH through onEditorAction starts the search just as the keyboard's search
        // key would.
        findViewById<EditText>(R.id.editText).apply { setText(keyword) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /** Lays every row out, which also reaches the list's end. */
    private fun SearchActivity.layOut(): RecyclerView = recycler().apply {
        // Height spec 0 is UNSPECIFIED, so the list grows to fit every model and binds its last
        // row.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        layout(0, 0, 1080, measuredHeight)
    }

    @Test
    fun keywordShowsHighlightedResultsPagesOnAndOpensOne() {
        val screen = open()
        screen.search("r")
        waitFor { screen.header(0) == "Results" }
        // Twenty-one models are one "Results" header plus 20 matches. After the next page loads
        // there are 25, that is 24 matches.
        assertEquals(21, screen.models().size)

        val row = screen.layOut().findViewHolderForAdapterPosition(1)!!.itemView
        val name = row.findViewById<TextView>(R.id.tvVideoName).text as Spanned
        val span = name.getSpans(0, name.length, ColorSpan::class.java).first()
        // The highlight covers exactly the matched keyword inside the title.
        assertEquals("r", name.substring(name.getSpanStart(span), name.getSpanEnd(span)))
        assertEquals("EP ${(screen.models()[1] as ShortVideo).total}",
            row.findViewById<TextView>(R.id.tvMaxCountEp).text.toString())

        // Laying out the rows reached the end of the list, which loads the next page.
        waitFor { screen.models().size == 25 }
        // drop(1) skips the header. Every result contains the keyword, regardless of case.
        assertTrue(screen.models().drop(1).all { (it as ShortVideo).title.contains("r", ignoreCase = true) })

        row.performClick()
        val started = shadowOf(screen).nextStartedActivity
        assertEquals("com.fentalix.beetsshort.ui.video.VideoDetailActivity", started.component!!.className)
        // open_Source tells the detail screen that the drama came from search.
        assertEquals("search_page", started.getStringExtra("open_Source"))
        assertEquals((screen.models()[1] as ShortVideo).id, started.getParcelableExtra<ShortVideo>("SHORT_PLAY_ID")!!.id)

        // back from the detail screen, past the new-user protection: the detail-back interstitial shows and closes
        PushSpManager.setDetailBackShowCount(99)
        PushSpManager.lastCloseTime = 0
        MVVideoConfig.interstitialIntervalLastShowTime = 0
        // Delivers result code 450001 from the detail screen to the search screen. The wait then
        // ends once the stored close time is set.
        shadowOf(screen).receiveResult(started, 450001, null)
        waitFor { PushSpManager.lastCloseTime > 0 }
    }

    @Test
    fun noKeywordShowsTrendingAndNoMatchShowsYouMayLike() {
        val screen = open()
        assertEquals("Trending Search", screen.header(0))
        // With no keyword, the list starts with the "Trending Search" header.
        assertEquals(13, screen.models().size)

        screen.search("no such drama")
        // A search with no match puts an EnabledState first, and the "You May Like" header second.
        waitFor { screen.models().firstOrNull() is EnabledState }
        assertEquals("You May Like", screen.header(1))
        assertEquals(14, screen.models().size)

        screen.findViewById<View>(R.id.ivClear).performClick()
        waitFor { screen.header(0) == "Trending Search" }
        // Clearing the keyword brings back the trending list and hides the clear button.
        assertFalse(screen.findViewById<View>(R.id.ivClear).isShown)
    }

    @Test
    fun serverErrorShowsTheErrorPageAndRetryLoadsAgain() {
        val screen = open()
        val page = screen.findViewById<PageRefreshLayout>(R.id.layout_state)
        val state = page.stateLayout!!
        // Changed before the search, so the search request itself fails and the page shows ERROR.
        SpManager.setString("drama_all", "999")
        screen.search("r")
        waitFor { state.status == Status.ERROR }

        SpManager.setString("drama_all", "105")
        state.findViewById<View>(R.id.tvError).performClick()
        // The retry click sets LOADING synchronously, before any response arrives.
        assertEquals(Status.LOADING, state.status)
        waitFor { state.status == Status.CONTENT && screen.models().size == 21 }

        // a failed next page ends the load and keeps the list, with no error page
        SpManager.setString("drama_all", "999")
        // Laying out reaches the end and starts the next page, now with the failing value.
        screen.layOut()
        // The load starts synchronously with the layout, so loading is already true here.
        assertTrue(page.loading)
        waitFor { !page.loading }
        assertEquals(Status.CONTENT, state.status)
        // The failed page keeps the 21 models already shown and leaves the content state in place.
        assertEquals(21, screen.models().size)
    }
}
