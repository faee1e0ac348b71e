/*
 * Logs each position that ViewPager2 reports as selected; other page events keep the callback's
 * empty defaults.
 */
package com.fentalix.beetsshort.ui

import androidx.viewpager2.widget.ViewPager2
import app.util.AppLogger

class PageChangeLogger: ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        AppLogger.log("onPageSelected, position = $position")
    }
}
