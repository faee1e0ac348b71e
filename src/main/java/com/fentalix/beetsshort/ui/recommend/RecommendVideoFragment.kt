/*
 * Shows one recommended title as a card: a gold gradient border, a rounded cover image that opens
 * the full player when tapped, and an embedded SDK detail fragment that previews the video inside
 * videoContent. The video comes in through arguments from newInstance and is read in onCreate.
 * setupViews binds the cover and the click, and showPlayFragment swaps in the player. isForeground
 * follows onResume and onPause, and the listener callbacks use it to pause any playback the SDK
 * reports while the page is not in front. When playback state 1 is reported while in front, the
 * card's scale animation runs once, and onPause resets it so a later return plays it again.
 */
package com.fentalix.beetsshort.ui.recommend

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bytedance.sdk.shortplay.api.PSSDK
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.bytedance.sdk.shortplay.api.ShortPlayFragment
import com.bytedance.sdk.shortplay.api.ShortPlayFragment.PlayerControlView
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig
import drama.video.BaseFragment
import ui.binding.VideoItemBinding
import app.util.AppLogger
import ext.startShortPlay
import pair.create

class RecommendVideoFragment : BaseFragment<VideoItemBinding>(R.layout.fragment_recommend_video) {

    companion object {

        //使用推荐页构造剧集
        fun newInstance(shortPlay: ShortPlay): Fragment {
            val fragment = RecommendVideoFragment()
            val bundle = Bundle()
            // The key "video_info" must match the key read in onCreate, or video stays null and
            // the page shows nothing.
            bundle.putParcelable("video_info", shortPlay)
            fragment.arguments = bundle
            return fragment
        }

    }

    // 当前 Fragment 是否处于前台
    private var isForeground: Boolean = false
    /**
     * Becomes true only when the SDK reports playbackState 1 while this page is in front, and it
     * gates the enter animation.
     */
    private var isReady: Boolean = false

    // 当前页面需要显示的视频，在创建 Fragment 时传递进来
    private var video: ShortVideo? = null

    /**
     * The child SDK player, kept so the lifecycle methods and listener callbacks can pause, resume
     * or stop it; it is null before showPlayFragment and after onDestroyView.
     */
    private var playFragment: ShortPlayFragment? = null

    /**
     * Stops repeated ready callbacks from restarting the card animation; onPause clears it.
     */
    private var isAnimStarted: Boolean = false

    override fun createBinding(view: View): VideoItemBinding {
        return VideoItemBinding.bind(view)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // API 33 and above use the typed getParcelable, older versions use the untyped one; with
        // no arguments video stays null and both setupViews and showPlayFragment skip their work.
        video = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("video_info", ShortVideo::class.java)
        } else {
            arguments?.getParcelable("video_info")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isForeground = false
        // Stops and destroys the SDK player before dropping the reference, so later callbacks
        // calling playFragment?.pausePlay() do nothing.
        playFragment?.apply {
            stopPlay()
            onDestroy()
        }
        playFragment = null
    }

    override fun onPause() {
        super.onPause()
        isForeground = false
        playFragment?.pausePlay()
        //解决退出后回到当前页面时，动画不会再播放的问题
        isAnimStarted = false
        // The animation uses fillAfter, so clearing it also removes the kept end frame and the
        // card goes back to its starting scale.
        binding.ivCard.clearAnimation()
    }

    override fun onResume() {
        super.onResume()
        isForeground = true

        // Does nothing if showPlayFragment has not created a player yet.
        playFragment?.startPlay()
    }

    override fun onPrepareViews() {

    }

    override fun setupViews() {
        binding.run {
            binding.layoutBorder.run {
                // Values are converted from dp to px, so on a density-3 screen the border is 6px
                // and the corner radius 30px.
                setBorderWidth(SizeUtils.dp2px(2f).toFloat())
                setCornerRadius(SizeUtils.dp2px(10f).toFloat())
                // 设置渐变颜色
                setGradient(
                    Color.parseColor("#DAC07C"),
                    Color.parseColor("#FFFADD"),
                    Color.parseColor("#DFD28F"),
                    Color.parseColor("#F6D662")
                )
            }
            LogUtils.dTag(
                "RecommendVideoFragment",
                "当前视频数据: ${video?.id} ${video?.title}"
            )
            // The cover and the click listener are only bound when a video was passed in.
            video?.let { shortVideo ->
                com.bumptech.glide.Glide.with(iv)
                    .load(shortVideo.coverImage)
                    .placeholder(R.drawable.ic_place_hold)
                    .error(R.drawable.ic_place_hold)
                    .fallback(R.drawable.ic_place_hold)
                    .apply(
                        com.bumptech.glide.request.RequestOptions.bitmapTransform(
                            com.bumptech.glide.load.MultiTransformation(
                                CenterCrop(),
                                RoundedCorners(SizeUtils.dp2px(15f))
                            )
                        )
                    )
                    .into(iv)

                zw.setOnClickListener {
                    LogUtils.dTag("RecommendVideoFragment", "触发了点击事件")
                    // Opens the full player for this video and passes "detail_back_recommend" as
                    // its open source.
                    startShortPlay(
                        this@RecommendVideoFragment,
                        "open_Source".create("detail_back_recommend"),
                        "SHORT_PLAY_ID".create(shortVideo)
                    )
                }
            }
        }
    }

    override fun onReleaseViews() {

    }

    private fun startEnterAnimation() {
        // Several ready callbacks can arrive for one visit, so only the first one starts the
        // animation.
        if (isAnimStarted) return
        val anim = AnimationUtils.loadAnimation(
            context,
            R.anim.page_scale_image
        )

        // Keeps the last animation frame on screen after the animation ends.
        anim.fillAfter = true

        binding.ivCard.startAnimation(anim)

        isAnimStarted = true
    }

    private fun getDetailFragment(play: ShortPlay): ShortPlayFragment? {
        // Builds a single-item player that starts at index 1, has the top close button and title
        // hidden and hides the text items numbered 1 to 3; DetailPageListener sends its callbacks
        // back to this fragment.
        return PSSDK.createDetailFragment(
            play,
            PSSDK.DetailPageConfig.Builder()
                .hideLeftTopCloseAndTitle(true, null)
                .displayTextVisibility(3, false)
                .displayTextVisibility(2, false)
                .displayTextVisibility(1, false)
                .playSingleItem(true)
                .displayBottomExtraView(false)
                .progressBarMarginToBottom(1055)
                .startPlayIndex(1)
                .build(),
            DetailPageListener()
        )
    }

    /**
     * A new player is built on every call. Any child already under "recommendPlayFragment" is
     * removed in its own transaction, then the new one is added under the same tag, so repeated
     * calls do not stack players in videoContent.
     */
    override fun showPlayFragment() {
        video?.run {
            getDetailFragment(this)?.also {
                playFragment = it
                LogUtils.dTag("RecommendVideoFragment", "显示Fragment: $it")
                val transaction = childFragmentManager.beginTransaction()
                val oldFragment =
                    childFragmentManager.findFragmentByTag("recommendPlayFragment")
                oldFragment?.run {
                    transaction.remove(this)
                    transaction.commit()
                }

                val newTransaction = childFragmentManager.beginTransaction()
                newTransaction.add(binding.videoContent.id, it, "recommendPlayFragment")
                newTransaction.commit()
            }
        }
    }

    /**
     * Inner so the callbacks can read isForeground and isReady and reach playFragment.
     */
    private inner class DetailPageListener : PSSDK.ShortPlayDetailPageListener {
        override fun isNeedBlock(shortPlay: ShortPlay, i: Int): Boolean {
            // No episode is ever blocked.
            return false
        }

        override fun onShortPlayPlayed(shortPlay: ShortPlay, i: Int) {
            val videoId = shortPlay.id
            // freeIndex is only written to the log here.
            val freeIndex = MVVideoConfig.getFreeEpIndex(videoId)
            AppLogger.log(
                "onShortPlayPlayed(index=" + i
                        + ", videoId=" + videoId
                        + ", freeIndex=" + freeIndex
                        + ")"
            )

            // Playback can start after the page has left the front, so it is paused straight away.
            if (!isForeground) {
                playFragment?.pausePlay()
            }

        }

        override fun onVideoPlayStateChanged(
            shortPlay: ShortPlay,
            i: Int,
            playbackState: Int
        ) {
            AppLogger.log(
                "onVideoPlayStateChanged(index=" + i +
                        ", shortPlay=" + shortPlay.id + "), playbackState=" + playbackState + ")"
            )
            // Example: state 1 in front sets isReady to true and starts the animation. State 1 in
            // the background pauses the player, resets isReady to false and skips the animation.
            isReady = playbackState == 1

            if (!isForeground) {
                playFragment?.pausePlay()
                isReady = false
            }
            //解决退出后回到当前页面时，动画不会再播放的问题
            if (isReady) {
                startEnterAnimation()
            }
        }

        override fun onProgressChange(
            shortPlay: ShortPlay,
            i: Int,
            i1: Int,
            i2: Int
        ) {

        }

        override fun onItemSelected(i: Int, itemType: PSSDK.ShortPlayDetailPageListener.ItemType, i1: Int) {

        }

        override fun onObtainPlayerControlViews(): List<PlayerControlView> {
            // An empty list, so no custom player controls are added.
            return ArrayList()
        }

        override fun onVideoInfoFetched(shortPlay: ShortPlay, i: Int, videoPlayInfo: PSSDK.VideoPlayInfo) {
            AppLogger.log(
                "onVideoInfoFetched(index=" + i
                        + ", shortPlay=" + shortPlay.id
                        + ", videoPlayInfo=" + videoPlayInfo + ")"
            )
            // In front, nothing changes; otherwise playback is paused and isReady is cleared.
            if (isForeground) {
                return
            }
            playFragment?.pausePlay()
            isReady = false
        }

        override fun onPlayFailed(errrrInfo: PSSDK.ErrorInfo): Boolean {
            return true
        }

        override fun showAdIfNeed(
            shortPlay: ShortPlay,
            index: Int,
            listener: PSSDK.ShortPlayBlockResultListener
        ) {

        }

        override fun onVideoPlayCompleted(shortPlay: ShortPlay, i: Int) {

        }

        override fun onEnterImmersiveMode() {

        }

        override fun onExitImmersiveMode() {

        }
    }
}
