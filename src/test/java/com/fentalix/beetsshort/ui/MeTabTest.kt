/*
 * Robolectric tests of the Me tab, hosted in a bare FragmentActivity, and of LanguageActivity.
 * Menu rows are clicked and the next started activity is checked. The language list's RecyclerView
 * is measured and laid out by hand so every adapter position gets a view holder. A pick is checked
 * in the stored preference, the app locale and the SDK's content languages, and then, after a 1.5
 * s delay, in the tab labels of the MainActivity that is relaunched. Fields take a snapshot of
 * global language state at construction, and @After puts it back.
 */
package com.fentalix.beetsshort.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.shortplay.api.PSSDK
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ui.history.HistoryActivity
import com.fentalix.beetsshort.ui.mine.LanguageActivity
import com.fentalix.beetsshort.ui.mine.SettingActivity
import com.fentalix.beetsshort.util.sp.UserInfo
import com.fentalix.beetsshort.widget.mine.MinePageView
import com.hjq.language.MultiLanguages
import me.MeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale
import java.util.concurrent.TimeUnit

/** The Me tab's rows, and the language screen it opens. */
@RunWith(RobolectricTestRunner::class)
class MeTabTest {
    /**
     * JUnit builds a new instance for each test, so these snapshots are taken before each test
     * runs. toList copies the SDK's list so later changes do not reach the snapshot, and null
     * stays null.
     */
    private val contentLanguages = PSSDK.getContentLanguages()?.toList()
    private val language = UserInfo.getLanguage()
    private val locale = Locale.getDefault()

    /** The SDK's content languages, UserInfo's cached store and the JVM's default locale outlive a test; later tests read them. */
    @After
    fun restoreLanguages() {
        PSSDK.setContentLanguages(contentLanguages)
        UserInfo.setLanguage(language)
        Locale.setDefault(locale)
    }

    @Test
    fun meRowsOpenLanguageHistoryAndSettings() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val me = MeFragment()
        // commitNow makes the fragment's view exist at once, which requireView below needs.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, me).commitNow()
        val page = me.requireView() as MinePageView
        val rows = listOf(page.languageMenu to LanguageActivity::class.java,
            page.historyMenu to HistoryActivity::class.java, page.settingMenu to SettingActivity::class.java)
        for ((row, screen) in rows) {
            row.performClick()
            // Reading nextStartedActivity also takes it off the queue, so each row's check sees
            // only the screen that row started.
            assertEquals(screen.name, shadowOf(host).nextStartedActivity.component!!.className)
        }
    }

    private fun rows(screen: LanguageActivity): List<View> {
        val recycler = screen.findViewById<RecyclerView>(R.id.recycler)!!
        // A height spec of 0 is UNSPECIFIED, so the list grows to fit every row. Without that,
        // findViewHolderForAdapterPosition could return null for rows off screen, and the !! would
        // throw.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        recycler.layout(0, 0, 1080, recycler.measuredHeight)
        return (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun name(row: View) = row.findViewById<TextView>(R.id.tvLanguage).text

    /** The labels of Main's tabs, as the language screen reopens it. */
    private fun tabLabels(open: Intent): List<String> {
        val main = Robolectric.buildActivity(MainActivity::class.java, open).setup().get()
        // Children 1 to 3 of tabHost are checked. In each, child 1 is the label, so the result
        // lists the three tab names in order.
        return (1..3).map { ((main.binding.tabHost.getChildAt(it) as ViewGroup).getChildAt(1) as TextView).text.toString() }
    }

    @Test
    fun pickingALanguageStoresAndAppliesItThenReopensMainInIt() {
        val screen = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        val japanese = rows(screen).first { name(it) == "日本語" }
        // The row starts unselected, so the click below is what changes the stored choice.
        assertFalse(japanese.findViewById<View>(R.id.ivSelect).isSelected)

        japanese.performClick()
        assertEquals("ja", UserInfo.getLanguage())
        assertEquals(Locale.JAPAN, MultiLanguages.getAppLanguage(screen))
        assertEquals(listOf("ja"), PSSDK.getContentLanguages())
        // Main is not started straight away. Idling the clock for 1500 ms lets the delayed
        // relaunch fire.
        assertTrue(shadowOf(screen).nextStartedActivity == null)
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS)
        val main = shadowOf(screen).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(listOf("ホーム", "おすすめ", "マイページ"), tabLabels(main))

        val again = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        // A new screen reads the stored choice back, so exactly one row is marked as selected.
        val selected = rows(again).filter { it.findViewById<View>(R.id.ivSelect).isSelected }
        assertEquals(listOf("日本語"), selected.map { name(it) })

        // each other language on offer: its strings for the locale the screen sets
        val tabs = mapOf("中文简体" to listOf("首页", "推荐", "我的"), "中文繁体" to listOf("首頁", "推薦", "我的"),
            "English" to listOf("Home", "For You", "Me"), "bahasa Indonesia" to listOf("Beranda", "Untuk Anda", "Saya"),
            "한국인" to listOf("홈", "추천", "내 정보"), "Português" to listOf("Início", "Para si", "Eu"))
        // The set difference makes the map cover exactly the languages on offer, so adding or
        // dropping a row in the list fails here.
        assertEquals(rows(again).map { name(it) }.toSet() - "日本語", tabs.keys)
        for ((language, labels) in tabs) {
            // A new picker for each language, each built in the locale the previous pick left
            // behind.
            val picker = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
            rows(picker).first { name(it) == language }.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS)
            // The language name is the assertion message, so a failure shows which locale's labels
            // were wrong.
            assertEquals(language, labels, tabLabels(shadowOf(picker).nextStartedActivity))
        }
    }
}
