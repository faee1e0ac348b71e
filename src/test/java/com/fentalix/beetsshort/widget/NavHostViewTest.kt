/*
 * Checks NavHostView's selection callback, which receives the previous index, the new index and a
 * reselect flag, for both programmatic selection and taps.
 */
package com.fentalix.beetsshort.widget

import androidx.appcompat.view.ContextThemeWrapper
import com.fentalix.beetsshort.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NavHostViewTest {

    @Test
    fun selectingTabsReportsThePreviousIndexTheNewOneAndAReselect() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_BeeShort)
        val nav = NavHostView(context)
        val seen = mutableListOf<Triple<Int, Int, Boolean>>()
        nav.setSelectionChangeListener { from, to, reselect -> seen += Triple(from, to, reselect) }

        nav.selectTab(1)
        nav.getChildAt(1).performClick() // the Home tab, by tap
        nav.selectTab(0)

        // The first selection reports -1 as the previous index. Tapping child view 1 selects tab
        // index 0, so child order is not tab order. Selecting 0 again reports a reselect from 0 to
        // 0.
        assertEquals(listOf(Triple(-1, 1, false), Triple(1, 0, false), Triple(0, 0, true)), seen)
        assertTrue(nav.getChildAt(1).isSelected)
    }
}
