/*
 * Reports settled page changes of a ViewPager2 to VideoDetailFragment.handlePageChange with the
 * new and previous positions. Each distinct page is reported once. Changes that happen while the
 * pager is idle, such as a jump without animation, are reported from onPageSelected. Swipes are
 * reported when scrolling returns to idle.
 */
package com.bytedance.sdk.shortplay.api

import androidx.viewpager2.widget.ViewPager2

class VideoDetailFragmentOnCreateViewClosure1x1x2 internal constructor(
    private val pager: ViewPager2,
    private val fragment: VideoDetailFragment
) : ViewPager2.OnPageChangeCallback() {

    /**
     * 当前页面滚动状态
     */
    private var scrollState = 0

    /**
     * 上一个选中项的位置
     */
    private var lastSelectedPosition = -1

    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        scrollState = state

        // 滚动状态变化为稳定态
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            val position = pager.currentItem
            if (lastSelectedPosition != position) {
                fragment.handlePageChange(position, lastSelectedPosition)
                lastSelectedPosition = position
            }
        }
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // 滑动过程中忽略
        if (scrollState == ViewPager2.SCROLL_STATE_IDLE && lastSelectedPosition != position) {
            fragment.handlePageChange(position, lastSelectedPosition)
            lastSelectedPosition = position
        }
    }
}
