/*
 * Adds a full-size overlay to the root view group that shows two native ads for the "drama_pause"
 * scene with a close icon. show checks the scene setting and ad readiness, replaces any overlay
 * already tagged with TAG, and wires the close icon to remove the overlay and then run the
 * caller's callback. The ads are shown in a post after the view is added, and remove clears the
 * callback and binding before detaching the view.
 */
package com.fentalix.beetsshort.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.ads.report.AdFormat
import app.ads.report.AdTracker
import com.blankj.utilcode.util.ThreadUtils
import ui.binding.VideoPauseBinding
import app.util.AppLogger
import util.ViewUtils
import com.fentalix.beetsshort.util.mmkv.AdConfig
import com.seldevio.ads.R

class VideoPauseView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private var dismissCallback: (() -> Unit)? = null

    private var binding: VideoPauseBinding? = null

    init {
        setBackgroundColor(Color.parseColor("#CC1B1B1B"))
        binding = VideoPauseBinding.inflate(LayoutInflater.from(context), this)
        binding?.adCloseIcon?.setOnClickListener {
            onDismissClick()
        }
        // Taps on the overlay itself are consumed so content underneath does not react; only the
        // close icon dismisses it.
        setOnClickListener {
            ignoreClick(it)
        }
    }

    // 点击关闭，执行关闭动作
    private fun onDismissClick() {
        dismissCallback?.invoke()
    }

    private fun ignoreClick(view: View?) {
        // 不响应其他区域点击
    }

    private fun applyBackground() {
        binding?.nativeLayout?.setBackgroundResource(R.drawable.ads_core_bg)
    }

    fun setOnDismissCallback(callback: (() -> Unit)?) {
        this.dismissCallback = callback
        // Dropping the binding makes any later showAds or the 300 ms delayed applyBackground find
        // no binding and do nothing.
        if (callback == null) {
            this.binding = null
        }
    }

    fun showAds() {
        // Both ads share one display_id and differ only in position, "1" for the top slot and "2"
        // for the bottom.
        val displayId = System.currentTimeMillis().toString()
        val paramsFirstNative = hashMapOf<String, Any>("display_id" to displayId, "position" to "1")
        val paramsSecondNative = hashMapOf<String, Any>("display_id" to displayId, "position" to "2")

        binding?.let {
            it.adCloseIcon?.visibility = View.VISIBLE
            val sceneId = "drama_pause"
            AdShowHelper.showNativeAd(it.nativeTopLayout, sceneId, paramsFirstNative)
            AdShowHelper.showNativeAd(it.nativeBottomLayout, sceneId, paramsSecondNative)
            ThreadUtils.runOnUiThreadDelayed({ applyBackground() }, 300)
        }
    }


    companion object {
        private val TAG = "pause_view_tag"

        fun remove(context: Context) {
            val rootGroup = ViewUtils.getRootGroup(context) ?: return
            val view = rootGroup.findViewWithTag<VideoPauseView>(TAG)
            if (view != null) {
                view.setOnDismissCallback(null)
                rootGroup.removeView(view)
            }
        }

        fun show(context: Context, function: (() -> Unit)?) {
            if (!AdConfig.isDramaPauseShow) {
                AppLogger.logInfo("关闭此广告场景")
                return
            }
            // With no ready native ad, the miss is tracked, a load for this scene is started and
            // no overlay is shown this time.
            if (!AdShowHelper.isNativeAdReady()) {
                AdTracker.trackSceneReach(AdFormat.Native,
                    "drama_pause",
                    "not_show_not_ready")
                AdShowHelper.loadNativeAd("drama_pause", null)
                return
            }
            val rootGroup = ViewUtils.getRootGroup(context) ?: return
            // An earlier overlay is removed first, so repeated calls do not stack overlays.
            if (rootGroup.findViewWithTag<View?>(TAG) != null) {
                remove(context)
            }
            val view = VideoPauseView(context)
            view.tag = TAG
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            view.setOnDismissCallback {
                removeAndNotify(context, function)
            }
            rootGroup.addView(view)
            // showAds runs in a post on the new view, after it has been added to the root group.
            view.post { showInView(view) }
        }

        private fun removeAndNotify(context: Context, callback: (() -> Unit)?) {
            // The overlay is removed before the caller's callback runs.
            remove(context)
            callback?.invoke()
        }

        private fun showInView(view: VideoPauseView) {
            view.showAds()
        }
    }

}
