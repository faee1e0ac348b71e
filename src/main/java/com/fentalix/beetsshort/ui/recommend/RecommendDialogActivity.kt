/*
 * Shows one recommended short video as a dialog-style screen. The video comes from the
 * "video_info" parcelable extra and fills the title, description and cover. Tapping the watch
 * button or the cover opens the video's detail screen. initObservers finishes the screen when the
 * extra is missing. Close and play taps and the display itself are reported to AnalyticsHub, and
 * the display time is stored in PushSpManager.
 */
package com.fentalix.beetsshort.ui.recommend

import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Build
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.core.graphics.toColorInt
import analytics.AnalyticsHub
import analytics.EventName
import analytics.ParamKey
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ui.base.BaseActivity
import com.fentalix.beetsshort.util.sp.PushSpManager
import ui.binding.RecommendDialogBinding
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.MultiTransformation
import app.util.AppLogger
import app.ext.IntentHelper
import pair.create

class RecommendDialogActivity : BaseActivity<RecommendDialogBinding>() {

    /**
     * Set only from the intent in initObservers. The click handlers read it at tap time.
     */
    private var video: ShortVideo? = null

    override fun createBinding(): RecommendDialogBinding = RecommendDialogBinding.inflate(layoutInflater)

    override fun initViews() {
        // The 2dp border and 6dp corner radius are converted to pixels before being passed to the
        // cover view.
        binding.ivCover.setBorderWidth(SizeUtils.dp2px(2f).toFloat())
        binding.ivCover.setCornerRadius(SizeUtils.dp2px(6f).toFloat())
        binding.ivCover.scaleType = ImageView.ScaleType.CENTER_CROP
        binding.ivCover.setGradient(
            "#FFFFFFFF".toColorInt(),
            "#E0FFFFFF".toColorInt(),
            "#9EFFFFFF".toColorInt(),
            "#80FFFFFF".toColorInt(),
        )

        // The shader runs vertically from y=0 to one line height with CLAMP. The first text line
        // fades from orange to white and any lower lines stay solid white. invalidate then redraws
        // the tip with it.
        binding.tvTip.paint.shader = LinearGradient(
            0f,
            0f,
            0f,
            binding.tvTip.lineHeight.toFloat(),
            "#FFB877".toColorInt(),
            "#FFFFFF".toColorInt(),
            Shader.TileMode.CLAMP
        )
        binding.tvTip.invalidate()
        // Closing logs a click_close action under the home_recommend type and finishes without
        // setting a result.
        binding.btnClose.setOnClickListener {
            AnalyticsHub.instance.trackTypedEvent(EventName.RECOMMEND_POPUP_ACTION) {
                putEventString(ParamKey.TYPE, "home_recommend")
                putEventString(ParamKey.ACTION, "click_close")
            }
            finish()
        }
        binding.btnWatch.setOnClickListener {
            // Does nothing while video is null. Otherwise it logs click_play, opens the detail
            // screen with the video and the home_recommend source, then closes this dialog.
            video?.let {
                AnalyticsHub.instance.trackTypedEvent(EventName.RECOMMEND_POPUP_ACTION) {
                    putEventString(ParamKey.TYPE, "home_recommend")
                    putEventString(ParamKey.ACTION, "click_play")
                }
                AppLogger.instance.logShortVideo("video=${it.id}")
                IntentHelper.openVideoDetail(
                    this,
                    "SHORT_PLAY_ID".create(it),
                    "open_Source".create("home_recommend")
                )
                finish()
            }
        }

        // Tapping the cover behaves the same as the watch button.
        binding.ivCover.setOnClickListener {
            video?.let {
                AnalyticsHub.instance.trackTypedEvent(EventName.RECOMMEND_POPUP_ACTION) {
                    putEventString(ParamKey.TYPE, "home_recommend")
                    putEventString(ParamKey.ACTION, "click_play")
                }
                AppLogger.instance.logShortVideo("video=${it.id}")
                IntentHelper.openVideoDetail(
                    this,
                    "SHORT_PLAY_ID".create(it),
                    "open_Source".create("home_recommend")
                )
                finish()
            }
        }

        // Back presses are swallowed; the dialog is only left through its buttons
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    isEnabled = true
                }
            }
        )
    }

    override fun initData() {
        // Data loading is handled in initObservers
    }

    override fun initObservers() {
        // API 33 and later use the typed getParcelableExtra overload. Older versions use the
        // deprecated one, whose warning the annotation silences.
        @Suppress("DEPRECATION")
        video = if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra("video_info", ShortVideo::class.java)
        } else {
            intent.getParcelableExtra<ShortVideo?>("video_info")
        }

        // A missing extra ends the screen before any text, image, show time or show event is
        // recorded.
        if (video == null) {
            finish()
            return
        }

        video?.let { video ->
            binding.tvVideoTitle.text = video.title
            binding.tvVideoDesc.text = video.desc
            // Glide loads the cover into ivCover with center crop and 6dp rounded corners. It
            // shows ic_place_hold while loading, on error and when the cover value is null.
            Glide.with(binding.ivCover)
                .load(video.coverImage)
                .placeholder(R.drawable.ic_place_hold)
                .error(R.drawable.ic_place_hold)
                .fallback(R.drawable.ic_place_hold)
                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(SizeUtils.dp2px(6f)))))
                .into(binding.ivCover)
        }

        // Reached only after a video was found, so a launch without one is not stored as a
        // showing.
        PushSpManager.instance.dramaRecommendHotLastShowTime = System.currentTimeMillis()

        AnalyticsHub.instance.trackTypedEvent(EventName.POPUP_SHOW) {
            putEventString(ParamKey.SHOW, "home_recommend")
        }
    }

    companion object
}
