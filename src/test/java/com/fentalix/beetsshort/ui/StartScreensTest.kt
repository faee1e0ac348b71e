package com.fentalix.beetsshort.ui

import android.os.Looper
import android.view.View
import com.fentalix.beetsshort.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The screens around the start: guide, content export, screen-on receiver, return to the foreground. */
@RunWith(RobolectricTestRunner::class)
class StartScreensTest {
    @Test
    fun guideClosesAfterThreeSecondsOrOnATap() {
        val waited = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS)
        assertFalse(waited.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        assertTrue(waited.isFinishing)

        val tapped = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        tapped.findViewById<View>(R.id.main).performClick()
        assertTrue(tapped.isFinishing)
    }
}
