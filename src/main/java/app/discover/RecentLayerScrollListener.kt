/*
 * Fades the recent-viewing layer in and out as the list scrolls. While dragging or settling away
 * from the top, a visible layer fades to transparent. When scrolling stops, or when an upward
 * scroll reaches the top, a hidden or faded layer fades back in. Every step reads the layer from
 * the fragment's binding and skips it when it has no item. A fade-out sets GONE only if the list
 * is at the top when the fade ends.
 */
package app.discover

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * 最近浏览组件的滚动监听器
 * 处理最近浏览组件的显示/隐藏动画
 */
class RecentLayerScrollListener internal constructor(
    private val fragment: DiscoverFragment
) : RecyclerView.OnScrollListener() {

    companion object {
        /** 动画时长 */
        private const val ANIM_DURATION = 200L

        /**
         * 淡出结束后，若 RecyclerView 处于顶部则隐藏最近浏览组件
         */
        private fun hideRecentLayoutAtTop(recyclerView: RecyclerView, fragment: DiscoverFragment) {
            // Rechecks after the 200 ms fade because the list may have moved meanwhile; away from
            // the top the layer stays VISIBLE at alpha 0.
            if (recyclerView.canScrollVertically(-1)) return

            fragment.binding.layoutRecent.apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * 处理滚动状态改变事件
     * 根据滚动状态和位置控制最近浏览组件的显示/隐藏
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)

        // 判断 RecyclerView 是否处于顶部
        val isAtTop = !recyclerView.canScrollVertically(-1)
        val recentLayout = fragment.binding.layoutRecent

        when (newState) {
            // 滚动完全停止
            RecyclerView.SCROLL_STATE_IDLE -> {
                // 只有在内容为空时才跳过显示
                if (recentLayout.visibility == View.GONE || recentLayout.alpha < 1f) {
                    // Runs when the layer is GONE or mid-fade, for example left at alpha 0 by a
                    // drag fade-out, and has an item to show.
                    if (recentLayout.getItem() != null) {
                        // 淡入展示
                        Glide.with(fragment).resumeRequests()
                        // Starts from fully transparent so the fade runs from 0 to 1.
                        recentLayout.alpha = 0f
                        recentLayout.visibility = View.VISIBLE
                        recentLayout.animate()
                            .alpha(1f)
                            .setDuration(ANIM_DURATION)
                            .setInterpolator(AccelerateDecelerateInterpolator())
                            .start()
                    }
                }
            }

            /**
             * 拖动或惯性滚动
             */
            RecyclerView.SCROLL_STATE_DRAGGING,
            RecyclerView.SCROLL_STATE_SETTLING -> {
                // 未处于顶部时隐藏组件
                if (isAtTop) return
                // Reached only away from the top, because at the top the earlier return leaves the
                // layer untouched.
                if (recentLayout.visibility == View.VISIBLE) {
                    // 只有在内容非空时才执行隐藏动画
                    if (recentLayout.getItem() == null) return
                    recentLayout.animate()
                        .alpha(0f)
                        .setDuration(ANIM_DURATION)
                        .setInterpolator(AccelerateInterpolator())
                        .withEndAction {
                            // Runs only when the fade finishes normally; the cancel() in
                            // onScrolled skips it.
                            hideRecentLayoutAtTop(recyclerView, fragment)
                        }
                        .start()
                }
            }
        }
    }

    /**
     * 处理滚动事件
     * 向上滚动到顶部时淡入显示组件
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val isAtTop = !recyclerView.canScrollVertically(-1)

        // 向上滚动到顶部且组件未完全显示时淡入展示
        if (dy < 0 && isAtTop) {
            val recentLayout = fragment.binding.layoutRecent
            if ((recentLayout.visibility == View.GONE || recentLayout.alpha < 1f) && recentLayout.getItem() != null) {
                Glide.with(fragment).resumeRequests()
                // 取消之前的动画
                recentLayout.animate().cancel()
                recentLayout.alpha = 0f
                recentLayout.visibility = View.VISIBLE
                recentLayout.animate()
                    .alpha(1f)
                    .setDuration(ANIM_DURATION)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .start()
            }
        }

    }
}
