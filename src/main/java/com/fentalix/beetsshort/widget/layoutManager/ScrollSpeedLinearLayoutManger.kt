/*
 * A LinearLayoutManager whose smooth scrolls are timed as millisPerInch divided by screen density.
 * applySpeed raises that value from 25 to 100, so later smooth scrolls take four times as long.
 * For example, at 400 dpi each pixel takes 0.0625 ms by default and 0.25 ms after applySpeed.
 */
package com.fentalix.beetsshort.widget.layoutManager

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * 可调节平滑滚动速度的 LinearLayoutManager
 */
class ScrollSpeedLinearLayoutManger(private val context: Context) : LinearLayoutManager(context) {
    // 每英寸滚动的毫秒数, 越大越慢
    private var millisPerInch = 25f

    /** 放慢平滑滚动, 让新插入的广告缓慢滚入 */
    fun applySpeed() {
        millisPerInch = 100f
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(context) {
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                millisPerInch / displayMetrics.densityDpi
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}
