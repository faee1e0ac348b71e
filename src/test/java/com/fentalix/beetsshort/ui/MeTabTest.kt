package com.fentalix.beetsshort.ui

import android.os.Looper
import android.view.View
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
    private val contentLanguages = PSSDK.getContentLanguages()?.toList()

    /** The SDK keeps its content languages in static state, which later tests read. */
    @After
    fun restoreContentLanguages() = PSSDK.setContentLanguages(contentLanguages)

    @Test
    fun meRowsOpenLanguageHistoryAndSettings() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val me = MeFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, me).commitNow()
        val page = me.requireView() as MinePageView
        val rows = listOf(page.languageMenu to LanguageActivity::class.java,
            page.historyMenu to HistoryActivity::class.java, page.settingMenu to SettingActivity::class.java)
        for ((row, screen) in rows) {
            row.performClick()
            assertEquals(screen.name, shadowOf(host).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun pickingALanguageStoresAndAppliesItThenReopensMain() {
        val screen = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        val recycler = screen.findViewById<RecyclerView>(R.id.recycler)!!
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        recycler.layout(0, 0, 1080, recycler.measuredHeight)
        val japanese = (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.tvLanguage).text == "日本語" }
        assertFalse(japanese.findViewById<View>(R.id.ivSelect).isSelected)

        japanese.performClick()
        assertEquals("ja", UserInfo.getLanguage())
        assertEquals(Locale.JAPAN, MultiLanguages.getAppLanguage(screen))
        assertEquals(listOf("ja"), PSSDK.getContentLanguages())
        assertTrue(shadowOf(screen).nextStartedActivity == null)
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        val again = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        val list = again.findViewById<RecyclerView>(R.id.recycler)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        list.layout(0, 0, 1080, list.measuredHeight)
        val selected = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .filter { it.findViewById<View>(R.id.ivSelect).isSelected }
        assertEquals(listOf("日本語"), selected.map { it.findViewById<TextView>(R.id.tvLanguage).text })
    }
}
