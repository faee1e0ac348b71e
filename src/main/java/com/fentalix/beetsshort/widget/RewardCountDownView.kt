/*
 * Shows a circular countdown that, once full, switches to a reward state in which a tap opens an
 * ad. The view moves through three states: NONE until it is first attached, COUNT_DOWN while the
 * progress bar animates, and READY once progress reaches 99. In READY, a tap posts a
 * VideoPlayControlListEvent and asks AdShowHelper for an ad, with AdListener2 as the callback.
 * Attaching starts the countdown unless the view is already READY, and subscribes to
 * readyLiveData, whose values pause, resume or restart the display. Detaching drops the progress
 * listener and any pending handler callbacks.
 */
package com.fentalix.beetsshort.widget

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.MutableLiveData
import analytics.AnalyticsHub
import analytics.EventName
import analytics.ParamKey
import app.model.VideoPlayControlListEvent
import com.blankj.utilcode.util.ToastUtils
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ads.AdShowHelper
import com.fentalix.beetsshort.util.sp.PushSpManager
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import ui.binding.RewardCountDownBinding
import util.holder.EventBus
import extension.debounceClick

class RewardCountDownView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var binding: RewardCountDownBinding? = null
    /**
     * Feeds the observer set up in onAttachedToWindow: false freezes the animations, and true
     * resumes or restarts them.
     */
    private var readyLiveData: MutableLiveData<Boolean>? = MutableLiveData()
    /**
     * Main-looper handler used only to hide the tip after a delay; onDetachedFromWindow clears its
     * queue.
     */
    private var handler: Handler? = Handler(Looper.getMainLooper())

    init {
        val inflater = LayoutInflater.from(context)
        binding = RewardCountDownBinding.inflate(inflater, this)

        // Every tap is tracked first. Only in READY does a tap open an ad; otherwise only a
        // not_time_rewards result is logged. The cast requires the view's context to be an
        // Activity, or a tap in READY throws ClassCastException.
        binding?.countDownAnim?.debounceClick {
            AnalyticsHub.track(EventName.SHORTS_TAB_ACTION) {
                putEventString(ParamKey.ACTION, "click_timed_purse")
            }
            if (state == READY) {
                EventBus.post(VideoPlayControlListEvent(false))
                AdShowHelper.showHigherRevenueAd(
                    context as Activity,
                    "timed",
                    AdListener2()
                )
            } else {
                AnalyticsHub.track(EventName.TIMED_RESULT) {
                    putEventString(ParamKey.ACTION, "not_time_rewards")
                    putEventString(ParamKey.SOURCE, "short_tab")
                }
            }
        }
    }

    /**
     * 0: show progressbar
     * 1：show countdown finished
     * 2：idle, updates are ignored
     */
    private var state:Int = NONE

    private fun initialize() {
        // A READY view is left as it is on reattach. From NONE or COUNT_DOWN the countdown
        // restarts at zero, so a countdown interrupted by detaching loses its progress.
        if (state == NONE || state == COUNT_DOWN) showCountdown()
    }

    private fun showCountdown() {
        binding?.progressBar?.visibility = View.VISIBLE
        binding?.tipsText?.visibility = View.GONE
        binding?.tipsIcon?.visibility = View.GONE
        binding?.adImage?.visibility = View.GONE
        binding?.countDownAnim?.visibility = View.GONE
        binding?.countDownBg?.visibility = View.VISIBLE
        state = COUNT_DOWN
        // Progress restarts from 0 on each call, so a restart from the observer runs a full
        // countdown.
        binding?.progressBar?.progress = 0f
        binding?.progressBar?.onProgressChangeListener = {
            if (it.toInt() >= 99 && state == COUNT_DOWN) {
                onCountdownFinished()
            }
        }
        // Duration in milliseconds from the stored seconds: 30 seconds gives a 30000 ms animation
        // from 0 to 100.
        binding?.progressBar?.setProgressWithAnimation(
            100f,
            PushSpManager.getTimedRewardSeconds() * 1000L
        )
    }

    private fun onCountdownFinished() {
        state = READY
        binding?.adImage?.visibility = View.VISIBLE
        binding?.tipsText?.visibility = View.VISIBLE
        binding?.tipsIcon?.visibility = View.VISIBLE
        binding?.countDownBg?.visibility = View.INVISIBLE
        binding?.countDownAnim?.visibility = View.VISIBLE
        binding?.countDownAnim?.playAnimation()
        // Tip and icon are hidden 3000 ms after finishing; detaching cancels this runnable if it
        // has not yet run.
        handler?.postDelayed(
            {
                binding?.tipsText?.visibility = View.GONE
                binding?.tipsIcon?.visibility = View.GONE
            }, 3000L
        )
    }

    /**
     * Called when the view is attached to a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initialize()
        findViewTreeLifecycleOwner()?.let { owner ->
            readyLiveData?.observe(owner, FunctionObserver { isReady ->
                if (state != NONE) {
                    if (isReady) {
                        if (state == READY) {
                            binding?.countDownAnim?.playAnimation()
                            binding?.progressBar?.progress = 100f
                        } else {
                            showCountdown()
                        }
                    } else {
                        binding?.countDownAnim?.pauseAnimation()
                        binding?.progressBar?.stopProgressAnimation()
                    }
                }
            })
        }
    }

    /**
     * Called when the view is detached from a window.
     */
    override fun onDetachedFromWindow() {
        // Clearing the listener first keeps an animation still running after detach from calling
        // onCountdownFinished.
        binding?.progressBar?.onProgressChangeListener = null
        super.onDetachedFromWindow()
        handler?.removeCallbacksAndMessages(null) // Remove any pending callbacks and messages
    }

    class AdListener2 : AdShowHelper.AdEventListener() {
        override fun onAdError(msg: String) {
            super.onAdError(msg)
            // An ad failure posts the event with true, the opposite of the false posted before the
            // ad was requested, and reports the failure with a toast.
            EventBus.post(VideoPlayControlListEvent(true))
            ToastUtils.showShort(R.string.reward_ad_is_not_ready_yet)
        }


        override fun onAdRewarded() {
            super.onAdRewarded()
            EventBus.post(VideoPlayControlListEvent(false))

        }
    }

    /**
     * State codes; the values match the comment on state.
     */
    companion object {
        private const val NONE = 2
        private const val COUNT_DOWN = 0
        private const val READY = 1
    }

}

/** Stops the running progress animation where it stands: a zero-length animation to the current progress replaces it. */
private fun CircularProgressBar.stopProgressAnimation() = setProgressWithAnimation(progress, 0L)
