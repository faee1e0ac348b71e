/*
 * Shows several recommended videos as a swipeable carousel. The "video_list" extra becomes one
 * RecommendVideoFragment per video in a ViewPager2, where neighbouring pages peek in at reduced
 * scale. The middle video is shown first. Each user swipe updates the title, the description, the
 * page indicator and the video that the watch button opens. Closing, or receiving an empty list,
 * finishes with RESULT_OK, while watching finishes without a result. Each showing updates the last
 * show time and the show count in PushSpManager and is reported to AnalyticsHub.
 */
package com.fentalix.beetsshort.ui.recommend

import android.app.Activity
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Build
import androidx.activity.OnBackPressedCallback
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import analytics.AnalyticsHub
import analytics.EventName
import analytics.ParamKey
import com.blankj.utilcode.util.SizeUtils
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.fentalix.beetsshort.ui.base.BaseActivity
import com.fentalix.beetsshort.util.sp.PushSpManager
import com.youth.banner.transformer.ScaleInTransformer
import ui.binding.RecommendViewPageDialogBinding
import app.util.AppLogger
import app.ext.IntentHelper
import app.recommend.ui.RecommendPagerAdapter
import pair.create

class RecommendDialogViewPageActivity : BaseActivity<RecommendViewPageDialogBinding>() {

    /**
     * Created in initViews and given its fragments in initObservers through a null-safe call.
     */
    private var adapter: RecommendPagerAdapter? = null
    /**
     * The video currently named in the title, which the watch button opens.
     */
    private var video: ShortVideo? = null

    override fun createBinding(): RecommendViewPageDialogBinding =
        RecommendViewPageDialogBinding.inflate(layoutInflater)

    override fun initViews() {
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

        adapter = RecommendPagerAdapter(this)
        binding.vpVideo.apply {
            // One offscreen page stays laid out on each side, so the side pages revealed by the
            // padding below are already drawn.
            offscreenPageLimit = 1
            adapter = this@RecommendDialogViewPageActivity.adapter

            // Pages are separated by a 15dp margin and scaled by ScaleInTransformer with a 0.8f
            // factor as they leave the center.
            val compositePageTransformer = CompositePageTransformer()
            compositePageTransformer.addTransformer(MarginPageTransformer(SizeUtils.dp2px(15f)))
            compositePageTransformer.addTransformer(ScaleInTransformer(0.8f))
            setPageTransformer(compositePageTransformer)
            val horizontalPadding = SizeUtils.dp2px(65f)
            (getChildAt(0) as RecyclerView).apply {
                setPadding(
                    horizontalPadding,
                    binding.vpVideo.paddingTop,
                    horizontalPadding,
                    binding.vpVideo.paddingBottom
                )
                clipToPadding = false
            }
        }

        binding.btnClose.setOnClickListener {
            AnalyticsHub.instance.trackTypedEvent(EventName.RECOMMEND_POPUP_ACTION) {
                putEventString(ParamKey.TYPE, "detail_back_recommend")
                putEventString(ParamKey.ACTION, "click_close")
            }
            // Close reports RESULT_OK. The watch path finishes without a result, which the caller
            // receives as RESULT_CANCELED.
            setResult(Activity.RESULT_OK)
            finish()
        }
        binding.btnWatch.setOnClickListener {
            video?.let {
                AnalyticsHub.instance.trackTypedEvent(EventName.RECOMMEND_POPUP_ACTION) {
                    putEventString(ParamKey.TYPE, "detail_back_recommend")
                    putEventString(ParamKey.ACTION, "click_play")
                }
                AppLogger.instance.logShortVideo("video=${it.id}")
                IntentHelper.openVideoDetail(
                    this,
                    "SHORT_PLAY_ID".create(it),
                    "open_Source".create("detail_back_recommend")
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
            })
    }

    override fun initData() {

    }

    override fun initObservers() {
        // A missing extra is treated as an empty list on both API paths.
        val videos = if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableArrayListExtra("video_list", ShortVideo::class.java) ?: emptyList()
        } else {
            @Suppress("DEPRECATION") intent.getParcelableArrayListExtra<ShortVideo>("video_list")
                ?: emptyList()
        }
        // With nothing to show, the screen ends with RESULT_OK before any show time, count or
        // event is recorded.
        if (videos.isEmpty()) {
            setResult(Activity.RESULT_OK)
            finish()
            return
        }
        // The middle index comes from integer division: 5 videos start at index 2, 4 videos at
        // index 2, and 1 video at index 0.
        val startPosition = videos.size / 2
        binding.indicator.indicatorConfig.apply {
            setNormalColor("#4DFFFFFF".toColorInt())
            setSelectedColor("#CCFFFFFF".toColorInt())
            setHeight(SizeUtils.dp2px(3f))
            setNormalWidth(SizeUtils.dp2px(10f))
            setSelectedWidth(SizeUtils.dp2px(10f))
            setRadius(SizeUtils.dp2px(2f))
            setIndicatorSpace(SizeUtils.dp2px(2f))
            setIndicatorSize(videos.size)
            setCurrentPosition(startPosition)
        }

        // One fragment is made per video in list order, so page positions match indices into
        // videos.
        val fragments = videos.map { video ->
            RecommendVideoFragment.newInstance(video)
        }
        // The start page's title and video are set here directly because onPageSelected ignores
        // the jump made at the end of this block.
        videos[startPosition]?.let {
            video = it
            binding.tvVideoTitle.text = it.title
            binding.tvVideoDesc.text = it.desc
        }
        adapter?.setFragments(fragments)
        binding.vpVideo.apply {
            var lastSelected = -1
            var isDragging = false
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // isDragging is true from the start of a drag through settling and false once the
                // pager is idle. This lets onPageSelected tell a swipe from a programmatic jump.
                override fun onPageScrollStateChanged(state: Int) {
                    when (state) {
                        ViewPager2.SCROLL_STATE_IDLE -> {
                            isDragging = false
                        }

                        ViewPager2.SCROLL_STATE_DRAGGING, ViewPager2.SCROLL_STATE_SETTLING -> {
                            isDragging = true
                        }
                    }
                    // Scroll state and offsets are forwarded so the indicator follows the swipe as
                    // it happens.
                    binding.indicator.onPageScrollStateChanged(state)
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    binding.indicator.onPageScrolled(
                        position,
                        positionOffset,
                        positionOffsetPixels
                    )
                }

                override fun onPageSelected(position: Int) {
                    // Only pages reached by the user's own swipe update the selection
                    if (!isDragging) return
                    lastSelected = position
                    binding.indicator.onPageSelected(position)
                    videos[position]?.let {
                        video = it
                        binding.tvVideoTitle.text = it.title
                        binding.tvVideoDesc.text = it.desc
                    }
                }
            })
            // Jumps to the middle page without animation. Because isDragging is still false, the
            // resulting onPageSelected returns early.
            setCurrentItem(startPosition, false)
        }
        PushSpManager.instance.apply {
            dramaRecommendLastShowTime = System.currentTimeMillis()
            // The count grows by one on each showing, alongside the last show time.
            dramaRecommendShowCount = dramaRecommendShowCount + 1
        }
        AnalyticsHub.instance.trackTypedEvent(EventName.POPUP_SHOW) {
            putEventString(ParamKey.SHOW, "detail_back_recommend")
        }
    }

    companion object
}
