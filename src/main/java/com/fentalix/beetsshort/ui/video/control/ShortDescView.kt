/*
 * Shows the title and a finished/ongoing episode summary for a short play, plus a watch-all area
 * whose click reports the item to a host listener. A Lottie guide animation and an sp_23
 * background appear only for the item at play position 0 while
 * SessionCounter.isShowWatchFullEpGuide is false. Other positions get sp_23_1 and a hidden,
 * cancelled animation. setPlayPosition sets firstPosition, which bindItemData, the click handler
 * and the attach and detach hooks all read, so it has to be called before bindItemData for the
 * guide to show.
 */
package com.fentalix.beetsshort.ui.video.control

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.bytedance.sdk.shortplay.api.PSSDK
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.bytedance.sdk.shortplay.api.ShortPlayFragment
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.util.sp.SessionCounter
import com.pssdk.publish_module.R.string
import extension.debounceClick
import app.util.AppLogger

/**
 * 说明：视频进度条视图
 */
class ShortDescView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr),
        PSSDK.IControlView {
    private var titleView: TextView? = null
    private var descView: TextView? = null
    private var watchAllLayout: LinearLayout? = null
    private var lottieView: LottieAnimationView? = null
    private var detailClickListener: ((Int, ShortPlay) -> Unit)? = null
    /**
     * Stays false until setPlayPosition(0) is called, so by default no guide animation plays.
     */
    private var firstPosition: Boolean = false

    init {
        View.inflate(context, R.layout.layout_video_progress, this)

        titleView = findViewById(R.id.tv_video_title)
        descView = findViewById(R.id.tv_video_desc)
        watchAllLayout = findViewById(R.id.layout_watch_all)
        lottieView = findViewById(R.id.iv_lottie)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        AppLogger.logShortVideo("onAttachedToWindow")
        // Once the guide counts as shown, a first-position view reattached to the window drops
        // back to the plain background and stops the animation.
        if (SessionCounter.isShowWatchFullEpGuide && firstPosition) {
            watchAllLayout?.setBackgroundResource(R.drawable.sp_23_1)
            lottieView?.cancelAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // On detach, zzj is called only when isAnimating returns true and this view is at the first
        // position.
        if (lottieView != null && lottieView!!.isAnimating && firstPosition) {
            lottieView?.cancelAnimation()
        }
    }

    fun setDetailClickListener(listener: (Int, ShortPlay) -> Unit) {
        detailClickListener = listener
    }

    override fun getControlViewType(): PSSDK.ControlViewType {
        return PSSDK.ControlViewType.CUSTOM
    }

    override fun bindItemData(fragment: ShortPlayFragment, shortPlay: ShortPlay, index: Int) {
        AppLogger.logShortVideo("bindItemData(id=" + shortPlay.id + ", title=" + shortPlay.title + " index=" + index + ")")
        // progressState 1 selects the ended string and any other value the not-ended one; it fills
        // the description together with shortPlay.total.
        val finish = if (shortPlay.progressState == 1) {
            context.getString(string.psssdk_process_state_end)
        } else {
            context.getString(string.psssdk_process_state_not_end)
        }

        titleView?.text = shortPlay.title
        descView?.text = context.getString(string.psssdk_detail_desc, finish, shortPlay.total)

        if (firstPosition) {
            lottieView?.visibility = if (SessionCounter.isShowWatchFullEpGuide) View.INVISIBLE else View.VISIBLE
        } else {
            lottieView?.visibility = View.INVISIBLE
        }
        AppLogger.logShortVideo("getHasShowWatchFullEpGuide:" + SessionCounter.isShowWatchFullEpGuide)
        if (watchAllLayout != null) {
            // The listener is notified first; after that, a running first-position animation is
            // stopped and hidden.
            watchAllLayout!!.debounceClick {
                detailClickListener?.invoke(index, shortPlay)
                if (lottieView != null && lottieView!!.isAnimating && firstPosition) {
                    lottieView?.cancelAnimation()
                    this.setBackgroundResource(R.drawable.sp_23_1)
                    lottieView?.visibility = View.INVISIBLE
                }
            }
        }

        // Nothing in this class sets isShowWatchFullEpGuide, so each bind at position 0 replays
        // the animation while it stays false.
        if (!SessionCounter.isShowWatchFullEpGuide && firstPosition) {
            watchAllLayout?.setBackgroundResource(R.drawable.sp_23)
            lottieView?.playAnimation()
        }
    }

    fun setPlayPosition(index: Int) {
        // Position 0 returns early and keeps whatever animation state bindItemData leaves; any
        // other index hides and stops the guide immediately.
        this.firstPosition = index == 0
        if (index == 0) {
            return
        }
        AppLogger.logShortVideo("隐藏 lottie 动画: $index")
        lottieView?.visibility = View.INVISIBLE
        lottieView?.cancelAnimation()
        watchAllLayout?.setBackgroundResource(R.drawable.sp_23_1)
    }
}
