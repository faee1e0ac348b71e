/*
 * Hosts a paged episode player: a ViewPager backed by VideoDetailAdapter shows episodes, and this
 * fragment relays player callbacks to the caller's detail-page listener while exposing play,
 * pause, seek, mute, speed and episode-jump controls. The fragment must be built through
 * createDetailFragment, which checks the short play and calls initialize, because onCreateView
 * only creates the adapter and styles the title when the page config is already set. Immersive
 * mode hides the title and close icon; a main-looper Handler message schedules it after the
 * configured idle time once playback state reaches 1, and any other state, onPause or an exit
 * cancels it. isNeedBlock and handleBlockedVideo share a set of already-cleared episode indices,
 * so the listener is not asked again for those. The start index and start time live in the page
 * config and are applied once, guarded by mHasAutoPlayed.
 */
package com.bytedance.sdk.shortplay.api

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import ui.binding.DetailLayoutBinding
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.LogUtils
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.bytedance.sdk.shortplay.api.data.VideoData
import com.fentalix.beetsshort.R.layout
import com.pssdk.publish_module.R.string
import com.ss.ttvideoengine.Resolution
import java.lang.ref.WeakReference
import java.util.UUID

//详情page fragment
class VideoDetailFragment : ShortPlayFragment(), VideoPlayerListener, Handler.Callback {

    //sessionId
    private var mSessionId: String = UUID.randomUUID().toString()

    //剧集信息文字是否全部隐藏
    private var mDisplayShortPlayInfoText = false

    //沉浸式隐藏的handler
    private val mHandler: Handler = Handler(Looper.getMainLooper(), this)

    //立即进入沉浸式模式的请求
    private var mIsImmersiveModeRequested = false

    // 是否已经设置初始播放位置
    private var mIsInitialized = false

    //当前界面是否可见
    private var mPageVisible = false

    //沉浸式是否正在生效
    private var mIsImmersiveModeActive = false

    //当前ui显示的Adapter
    private var mDetailsAdapter: VideoDetailAdapter? = null

    //短剧信息
    private var mShortVideo: ShortVideo? = null

    //前端设置的config
    private var mPageConfig: PSSDK.DetailPageConfig? = null

    //目标播放的开始播放的集数位置
    private var mTargetPlayIndex = 0

    //是否已经有初始播放进度
    private var mHasAutoPlayed = false

    //当前页面的viewBinding
    private var _binding: DetailLayoutBinding? = null

    //前端设置的回调
    private var mPageListener: PSSDK.ShortPlayDetailPageListener? = null

    //当前播放的集数下标
    private var mCurrentSelectedPosition = -1

    //当前静音播放
    private var mIsMuted: Boolean = false

    //当前播放的速度
    private var mVideoSpeed = 1.0f

    /**
     * Holds episode indices the listener has cleared, either because no block was needed or
     * because the ad flow finished. Entries are only added, so an index cleared once stays cleared
     * for this fragment's lifetime.
     */
    private val mUnlockedVideoIndices: MutableSet<Int> = mutableSetOf()

    /**
     * Valid only after onCreateView has assigned _binding; before that the !! throws a
     * NullPointerException.
     */
    private fun getMViewBinding(): DetailLayoutBinding {
        return _binding!!
    }

    /**
     * Does nothing without an adapter, when immersion is already on, or while the page is not
     * resumed, so a delayed message that fires after onPause changes nothing.
     */
    private fun enterImmersiveMode() {
        if (mDetailsAdapter == null || mIsImmersiveModeActive || !mPageVisible) {
            return
        }
        mIsImmersiveModeActive = true
        getMViewBinding().pageTitle.visibility = View.GONE
        getMViewBinding().closeIcon.visibility = View.GONE
        mDetailsAdapter?.updateTextVisibility(false)
        onEnterImmersiveMode()
    }

    /**
     * The actively flag separates caller requests from internal triggers. Once
     * requestStartImmersiveMode has set mIsImmersiveModeRequested, taps, state changes and page
     * jumps (actively false) leave immersion on, and only requestStopImmersiveMode (actively true)
     * can end it.
     */
    private fun exitImmersiveMode(actively: Boolean) {
        if (mDetailsAdapter == null || mPageConfig == null) {
            return
        }
        // && binds tighter than ||, so the last term is (requested && !actively). It also returns
        // while mDisplayShortPlayInfoText is true, which is the case when all three text slots are
        // configured hidden.
        if (!mIsImmersiveModeActive || mDisplayShortPlayInfoText || mIsImmersiveModeRequested && !actively) {
            return
        }

        mIsImmersiveModeActive = false
        // Title and close icon return only under the same config check that onCreateView uses to
        // show them, with textVisibility slot 1 governing the title.
        if (!mPageConfig!!.hideLeftTopCloseAndTitle && mPageConfig!!.textVisibility.get(
                1, true
            )
        ) {
            getMViewBinding().pageTitle.visibility = View.VISIBLE
            getMViewBinding().closeIcon.visibility = View.VISIBLE
        }
        mDetailsAdapter!!.updateTextVisibility(true)

        // Drops any pending enter message so an idle timer started earlier cannot switch immersion
        // back on right after this exit.
        mHandler.removeMessages(MESSAGE_WHAT)
        onExitImmersiveMode()
    }

    /**
     * Only MESSAGE_WHAT is acted on; returning false lets the Handler fall through to its own
     * handleMessage, which a plain Handler leaves empty.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == MESSAGE_WHAT) {
            enterImmersiveMode()
        }
        return false
    }

    /**
     * Mode changes are forwarded to the caller's listener; with no listener nothing is reported.
     */
    override fun onExitImmersiveMode() {
        mPageListener?.onExitImmersiveMode()
    }

    override fun onEnterImmersiveMode() {
        mPageListener?.onEnterImmersiveMode()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        LogUtils.d(TAG, "onAttach", this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        LogUtils.d(TAG, "onCreateView", this)
        // Inflated without attaching, because the fragment manager attaches the returned root
        // itself.
        _binding = DetailLayoutBinding.bind(
            inflater.inflate(
                layout.fragment_video_details, container, false
            )
        )

        // All page setup depends on initialize having run first; without a config the layout stays
        // empty and the playback methods return early on their null-adapter checks.
        if (mPageConfig != null) {
            val viewPager = getMViewBinding().viewPager
            mDetailsAdapter = VideoDetailAdapter(mShortVideo, mPageConfig!!, this)
            viewPager.adapter = mDetailsAdapter
            viewPager.registerOnPageChangeCallback(VideoDetailFragmentOnCreateViewClosure1x1x2(viewPager, this))

            getMViewBinding().bottomContainer.visibility =
                if (mPageConfig!!.displayBottomView) View.VISIBLE else View.GONE

            // Slot 1 of textVisibility, textSizes, textColors and textTypeFaces is the one used
            // for the title here. The defaults true, -1, 0 and null mean "not configured", so only
            // a positive size, a non-zero color or a non-null typeface overrides the layout; for
            // example a configured size of 0 leaves the layout size in place.
            if (mPageConfig!!.hideLeftTopCloseAndTitle || !mPageConfig!!.textVisibility.get(
                    1, true
                )
            ) {
                getMViewBinding().closeIcon.visibility = View.GONE
                getMViewBinding().pageTitle.visibility = View.GONE
            } else {
                mPageConfig!!.textSizes.get(1, -1).let {
                    if (it > 0) {
                        getMViewBinding().pageTitle.textSize = it.toFloat()
                    }
                }
                mPageConfig!!.textColors.get(1, 0).let {
                    if (it != 0) {
                        getMViewBinding().pageTitle.setTextColor(it)
                    }
                }
                mPageConfig!!.textTypeFaces.get(1, null).let {
                    if (it != null) {
                        getMViewBinding().pageTitle.typeface = it
                    }
                }
                // The config is captured in a local so the click lambda does not re-read the
                // nullable field.
                val config = mPageConfig!!
                getMViewBinding().closeIcon.setOnClickListener {
                    val closeListener = config.closeListener
                    // The close listener can veto the default: returning true keeps the activity
                    // open; returning false, or having no listener, finishes the host activity.
                    if (closeListener == null || !closeListener.onCloseClicked()) {
                        activity?.finish()
                    }
                }
            }
        }
        return getMViewBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtils.d(TAG, "onViewCreated", this)
    }

    override fun onResume() {
        super.onResume()
        LogUtils.d(TAG, "onResume", this)
        // Visibility is set before the null checks, so the unlock and immersion logic see the
        // right state even when the fragment was never initialized.
        mPageVisible = true
        if (mShortVideo == null || mDetailsAdapter == null || mPageConfig == null) {
            return
        }
        // Jumps to the configured episode only on the first resume. startPlayIndex is 1-based, so
        // index 3 selects pager item 2, and later resumes keep the page the user is on.
        if (!mIsInitialized) {
            mIsInitialized = true
            getMViewBinding().viewPager.setCurrentItem(
                mPageConfig!!.startPlayIndex - 1, false
            )
        }
        // The current holder, if one is bound, is told to display again on every resume, pairing
        // with the pause() call in onPause.
        mDetailsAdapter!!.currentViewHolder?.display()
        // Records this instance as the most recently resumed fragment in the shared weak
        // reference; onDestroy clears it only while it still points here.
        mFragmentReference = WeakReference(this)
    }

    override fun onPause() {
        super.onPause()
        LogUtils.d(TAG, "onPause", this)
        mPageVisible = false
        if (mShortVideo == null || mDetailsAdapter == null) {
            return
        }
        // Cancels the idle timer so immersion is not scheduled while the page is hidden.
        mHandler.removeMessages(MESSAGE_WHAT)
        mDetailsAdapter!!.currentViewHolder?.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogUtils.d(TAG, "onDestroyView", this)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.d(TAG, "onDestroy", this)
        if (mShortVideo == null || mDetailsAdapter == null) {
            return
        }
        mDetailsAdapter!!.release()
        // The comparison stops the destruction of an older fragment from clearing the reference
        // held for a newer one.
        if (mFragmentReference != null && this == mFragmentReference!!.get()) {
            mFragmentReference = null
        }
    }

    /**
     * Episode indices are 1-based and bounded by total, and a negative time is clamped to 0. There
     * are three paths: single-item mode rebinds item 0; a request for the episode already showing
     * only seeks; otherwise the index is mapped to a pager position and the start time is stored
     * for getVideoPlayAtTimeSeconds before scrolling without animation.
     */
    private fun startPlayAtPosition(targetIndex: Int, startPlayAtTimeSeconds: Int) {
        var timeSeconds = startPlayAtTimeSeconds
        if (mShortVideo == null || mDetailsAdapter == null || mPageConfig == null) {
            return
        }
        if (targetIndex <= 0 || targetIndex > mShortVideo!!.total) {
            LogUtils.d(TAG, "startPlayAtPosition: invalid index-> $targetIndex")
            return
        }
        if (timeSeconds < 0) {
            timeSeconds = 0
        }
        // Single-item mode writes the new start index and time into the config and resets
        // mHasAutoPlayed so the start time applies once more. It then rebinds item 0 instead of
        // scrolling.
        if (mPageConfig!!.playSingleItem) {
            mTargetPlayIndex = targetIndex
            mPageConfig!!.startPlayIndex = targetIndex
            mPageConfig!!.startPlayAtTimeSeconds = timeSeconds
            mHasAutoPlayed = false
            mDetailsAdapter!!.setData(mShortVideo)
            mDetailsAdapter!!.notifyItemChanged(0)
        } else if (mDetailsAdapter!!.currentEpisodeData != null && mDetailsAdapter!!.currentEpisodeData!!.index == targetIndex) {
            setCurrentPlayTimeSeconds(timeSeconds)
        } else {
            val pos = mDetailsAdapter!!.getPositionByIndex(targetIndex)
            // A negative position is treated as not found, and the jump is dropped.
            if (pos < 0) {
                LogUtils.d(TAG, "startPlayAtPosition: index=$targetIndex invalid position-> $pos")
                return
            }
            mTargetPlayIndex = targetIndex
            mPageConfig!!.startPlayAtTimeSeconds = timeSeconds
            mHasAutoPlayed = false
            setCurrentPosition(pos, false)
            // Leaves immersion unless the caller has requested it, so the title of the new episode
            // shows.
            exitImmersiveMode(false)
        }
    }

    /**
     * A missing or finishing activity counts as destroyed; the public control methods check this
     * first and do nothing while the host is going away.
     */
    private val isActivityDestroyed: Boolean
        get() {
            if (activity == null || activity!!.isFinishing) {
                LogUtils.d(TAG, "activity is not safe, $this")
                return true
            }
            return false
        }

    private fun setCurrentPosition(position: Int, smoothScroll: Boolean) {
        // Stored before scrolling so handlePageChange can recognise the move as programmatic; that
        // method logs a direction only in this case and then resets the value to -1.
        mCurrentSelectedPosition = position
        getMViewBinding().viewPager.setCurrentItem(position, smoothScroll)
    }

    /**
     * Must run before the view is created. Makes episodes a non-null list and resets an
     * out-of-range start index to 1 in the caller's config object; for example, with total 10, a
     * startPlayIndex of 0 or 12 becomes 1. It then stores the config and the listener.
     */
    fun initialize(
        shortVideo: ShortVideo,
        config: PSSDK.DetailPageConfig,
        listener: PSSDK.ShortPlayDetailPageListener,
    ) {
        LogUtils.d(TAG, "initialize")
        if (shortVideo.episodes == null) {
            val list: ArrayList<EpisodeData> = ArrayList()
            shortVideo.episodes = list
        }
        mShortVideo = shortVideo

        val startPlayIndex = config.startPlayIndex
        if (startPlayIndex <= 0 || startPlayIndex > shortVideo.total) {
            config.startPlayIndex = 1
        }
        mTargetPlayIndex = config.startPlayIndex
        mPageConfig = config
        mPageListener = listener

        // True only when slots 1, 2 and 3 are all explicitly false. In that case idle immersion is
        // never scheduled and exitImmersiveMode returns early.
        mDisplayShortPlayInfoText = !(config.textVisibility.get(
            1, true
        ) || config.textVisibility.get(
            2, true
        ) || config.textVisibility.get(3, true))

        LogUtils.d(
            TAG, "setData: shortPlay id is: " + shortVideo.id
                    + ", playSingleItem is: " + config.playSingleItem
        )
    }

    override fun getSessionId(): String {
        return mSessionId
    }

    override fun isPageVisible(): Boolean {
        return mPageVisible
    }

    override fun handleVideoClick() {
        exitImmersiveMode(false)
    }

    /**
     * Hands the unlock to the listener's showAdIfNeed. On completion the index is remembered as
     * unlocked, but the callback fires only if the page is still visible. With no listener nothing
     * happens and the callback is never called.
     */
    override fun handleBlockedVideo(
        data: VideoData, callback: PSSDK.ShortPlayBlockResultListener
    ) {
        if (mPageListener == null) {
            return
        }
        mPageListener!!.showAdIfNeed(data.shortVideo, data.shortEpisodeVideo.index) {
            mUnlockedVideoIndices.add(data.shortEpisodeVideo.index)
            if (mPageVisible) {
                callback.onShortPlayUnlocked()
            }
        }
    }

    /**
     * A cached index is never blocked again. Only a false answer from the listener is cached; a
     * true answer means the listener is asked again next time, until handleBlockedVideo records
     * the unlock. No listener means no blocking.
     */
    override fun isNeedBlock(
        data: ShortPlay, index: Int
    ): Boolean {
        if (mPageListener == null) {
            return false
        }
        if (mUnlockedVideoIndices.contains(index)) {
            return false
        }
        val block = mPageListener!!.isNeedBlock(data, index)
        if (!block) {
            mUnlockedVideoIndices.add(index)
        }
        return block
    }

    /**
     * The start offset applies once: only to the target episode, and only until
     * onVideoPlayStateChanged reports state 1 for it. Example: with target 4 and
     * startPlayAtTimeSeconds 90, episode 4 gets 90 and other episodes get 0; once episode 4 has
     * started, it also gets 0.
     */
    override fun getVideoPlayAtTimeSeconds(data: VideoData?): Int {
        if (mHasAutoPlayed) {
            return 0
        }
        return if (mPageConfig != null && data != null && data.shortEpisodeVideo.index == mTargetPlayIndex) mPageConfig!!.startPlayAtTimeSeconds else 0
    }

    override fun onVideoInfoFetched(
        shortVideo: ShortPlay, episodeIndex: Int, playInfo: PSSDK.VideoPlayInfo
    ) {
        mPageListener?.onVideoInfoFetched(shortVideo, episodeIndex, playInfo)
    }

    override fun onShortPlayPlayed(
        shortVideo: ShortPlay, episodeIndex: Int
    ) {
        LogUtils.d(TAG, "onShortPlayPlayed(id=${shortVideo.id}, index=$episodeIndex)")
        mPageListener?.onShortPlayPlayed(shortVideo, episodeIndex)
        // 1.0 is the default, so nothing needs reapplying. Any other stored speed is pushed to the
        // adapter for each newly played episode, so a speed set earlier carries over.
        val videoSpeed = mVideoSpeed
        if (videoSpeed == 1.0f) {
            return
        }
        mDetailsAdapter?.setVideoSpeed(videoSpeed)
    }

    override fun onVideoPlayStateChanged(
        shortVideo: ShortPlay, episodeIndex: Int, playbackState: Int
    ) {
        LogUtils.d(
            TAG,
            "onVideoPlayStateChanged(id=" + shortVideo.id + ", index=" + episodeIndex + ", playbackState=" + playbackState + ")"
        )
        mPageListener?.onVideoPlayStateChanged(shortVideo, episodeIndex, playbackState)
        if (isActivityDestroyed) {
            return
        }
        // State 1 restarts the idle countdown that enters immersion after idleTimeMs. The
        // countdown is skipped if immersion is already on, idleTimeMs is 0 or there is no config,
        // all text is hidden, or a caller request is in force. Any other state cancels the timer
        // and leaves immersion.
        if (playbackState == 1) {
            val showImmersiveModeTimeMs: Long = mPageConfig?.idleTimeMs ?: 0
            if (!mIsImmersiveModeActive && showImmersiveModeTimeMs > 0 && !mDisplayShortPlayInfoText && !mIsImmersiveModeRequested) {
                mHandler.removeMessages(MESSAGE_WHAT)
                mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT, showImmersiveModeTimeMs)
            }
            // Marks the one-time start offset as used once the target episode reports state 1.
            if (mPageConfig != null && !mHasAutoPlayed && mTargetPlayIndex == episodeIndex) {
                mHasAutoPlayed = true
            }
        } else {
            mHandler.removeMessages(MESSAGE_WHAT)
            exitImmersiveMode(false)
        }
    }

    override fun onPlayFailed(errorInfo: PSSDK.ErrorInfo): Boolean {
        LogUtils.d(
            TAG,
            "onPlayFailed(code=${errorInfo.code}, message=${errorInfo.msg})"
        )
        // With no listener, the failure is reported as not handled.
        return mPageListener?.onPlayFailed(errorInfo) ?: false
    }

    override fun onProgressChange(
        shortVideo: ShortPlay, episodeIndex: Int, currentPlayTime: Int, duration: Int
    ) {
        LogUtils.d(
            TAG,
            "onProgressChange(id=" + shortVideo.id + ", index=" + episodeIndex + ", currentPlayTime=" + currentPlayTime + ", duration=" + duration + ")"
        )
        mPageListener?.onProgressChange(shortVideo, episodeIndex, currentPlayTime, duration)
    }

    override fun onItemSelected(
        type: Int, itemType: PSSDK.ShortPlayDetailPageListener.ItemType, episodeIndex: Int
    ) {
        LogUtils.d(
            TAG,
            "onItemSelected(id=" + type + ", itemType=" + itemType.name + ", index=" + episodeIndex + ")"
        )
        mPageListener?.onItemSelected(type, itemType, episodeIndex)
    }

    override fun isMuted(): Boolean {
        return mIsMuted
    }

    override fun onObtainPlayerControlViews(): MutableList<View?> {
        return mPageListener?.onObtainPlayerControlViews() ?: mutableListOf()
    }

    override fun onVideoPlayCompleted(
        shortVideo: ShortPlay, episodeIndex: Int
    ) {
        LogUtils.d(
            TAG,
            "onVideoPlayCompleted(id=" + shortVideo.id + ", index=" + episodeIndex + ")"
        )
        mPageListener?.onVideoPlayCompleted(shortVideo, episodeIndex)
        // Auto-advance needs a live activity, the adapter, autoPlayNextEnable, and a paged rather
        // than single-item layout.
        if (isActivityDestroyed || mPageConfig == null || mDetailsAdapter == null || !mPageConfig!!.autoPlayNextEnable || mPageConfig!!.playSingleItem) {
            return
        }
        val currentItem = getMViewBinding().viewPager.currentItem
        val itemCount = mDetailsAdapter!!.itemCount
        // Stops at the last page. With 10 items, completing item 8 scrolls smoothly to item 9, and
        // completing item 9 does nothing.
        if (currentItem < itemCount - 1) {
            setCurrentPosition(currentItem + 1, true)
            exitImmersiveMode(false)
        }
    }

    /**
     * Preloads only the episode whose index equals startPlayIndex. If no episode has that index,
     * nothing is preloaded and the callback is not passed on.
     */
    override fun preLoadVideo(callback: PSSDK.ActionResultListener) {
        val shortVideo = mShortVideo ?: return
        val pageConfig = mPageConfig ?: return
        for (episodeData in shortVideo.episodes) {
            val index = episodeData.index
            if (index == pageConfig.startPlayIndex) {
                LogUtils.d(TAG, "preLoadVideo(index=" + index + ", id=" + shortVideo.id + ")")
                VideoEngineManager.preloadVideo(VideoData(shortVideo, episodeData), callback)
            }
        }
    }

    override fun startPlayIndex(episodeIndex: Int) {
        LogUtils.d(TAG, "startPlayIndex: $episodeIndex")
        if (isActivityDestroyed) {
            return
        }
        startPlayAtPosition(episodeIndex, 0)
    }

    override fun startPlayIndexAndTimeSeconds(episodeIndex: Int, startPlayAtTimeSeconds: Int) {
        LogUtils.d(
            TAG,
            "startPlayIndexAndTimeSeconds(index=" + episodeIndex + ", timeInSeconds=" + startPlayAtTimeSeconds + ")"
        )
        if (isActivityDestroyed) {
            return
        }
        startPlayAtPosition(episodeIndex, startPlayAtTimeSeconds)
    }

    /**
     * These control methods act on the adapter's current holder; while no holder is bound they do
     * nothing.
     */
    override fun startPlay() {
        LogUtils.d(TAG, "startPlay")
        if (mDetailsAdapter == null || mShortVideo == null || isActivityDestroyed) {
            return
        }
        mDetailsAdapter!!.currentViewHolder?.play()
    }

    override fun setCurrentPlayTimeSeconds(timeInSeconds: Int) {
        LogUtils.d(TAG, "setCurrentPlayTimeSeconds: $timeInSeconds")
        // Negative times are ignored here, whereas startPlayAtPosition clamps them to 0.
        if (mDetailsAdapter == null || isActivityDestroyed || timeInSeconds < 0) {
            return
        }
        mDetailsAdapter!!.currentViewHolder?.seekTo(timeInSeconds)
    }

    override fun stopPlay() {
        LogUtils.d(TAG, "stopPlay")
        if (mDetailsAdapter == null || mShortVideo == null || isActivityDestroyed) {
            return
        }
        mDetailsAdapter!!.currentViewHolder?.stop()
    }

    override fun pausePlay() {
        LogUtils.d(TAG, "pausePlay")
        if (mDetailsAdapter == null || mShortVideo == null || isActivityDestroyed) {
            return
        }
        mDetailsAdapter!!.currentViewHolder?.pause()
    }

    override fun requestStartImmersiveMode() {
        LogUtils.d(TAG, "requestStartImmersiveMode")
        if (isActivityDestroyed) {
            return
        }
        // The flag is set before entering, so later internal exits (actively false) are blocked
        // until requestStopImmersiveMode clears it.
        mIsImmersiveModeRequested = true
        enterImmersiveMode()
    }

    override fun requestStopImmersiveMode() {
        LogUtils.d(TAG, "requestStopImmersiveMode")
        if (isActivityDestroyed) {
            return
        }
        mIsImmersiveModeRequested = false
        exitImmersiveMode(true)
    }

    override fun getFragment(): ShortPlayFragment {
        return this
    }

    override fun setMuted(muted: Boolean) {
        LogUtils.d(TAG, "setMuted: $muted")
        if (isActivityDestroyed) {
            return
        }
        // The value is stored so isMuted can report it to players; only the current holder is
        // updated directly.
        mIsMuted = muted
        mDetailsAdapter?.currentViewHolder?.setMuted(mIsMuted)
    }

    override fun setResolution(resolution: Resolution) {
        LogUtils.d(TAG, "setResolution: $resolution")
    }

    override fun setVideoSpeed(speed: Float) {
        LogUtils.d(TAG, "setVideoSpeed: $speed")
        // Negative speeds are rejected. An accepted value is also stored for onShortPlayPlayed to
        // reapply on later episodes.
        if (isActivityDestroyed || speed < 0) {
            return
        }
        mVideoSpeed = speed
        mDetailsAdapter?.currentViewHolder?.setSpeed(speed)
    }

    override fun showAdIfNeed(
        data: ShortPlay, index: Int, finishCallback: PSSDK.ShortPlayBlockResultListener
    ) {
        // nothing
    }

    override fun setBottomExtraViewContent(
        extraView: View?, extraViewType: ShortPlayFragment.BottomViewType?
    ) {

        LogUtils.d(
            TAG,
            "setBottomExtraViewContent(type=" + extraViewType?.name + ", view=" + extraView + ")"
        )

        // Bottom content is accepted only when the config shows the bottom area and a type is
        // given; the type is not used beyond this check and the log.
        if (mPageConfig == null
            || !mPageConfig!!.displayBottomView
            || extraViewType == null
        ) {
            return
        }

        // Passing the view that is already shown changes nothing, which avoids removing it and
        // adding it again.
        if (extraView != null && extraView.parent == getMViewBinding().bottomContainer) {
            return
        }

        // Any previous content is cleared, so passing a null view with a type empties the area.
        if (getMViewBinding().bottomContainer.childCount != 0) {
            getMViewBinding().bottomContainer.removeAllViews()
        }

        if (extraView != null) {
            // The copy constructor reads the view's existing layout params, so extraView is
            // expected to carry them; the copy is then centred inside the FrameLayout.
            val params: FrameLayout.LayoutParams =
                FrameLayout.LayoutParams(extraView.layoutParams)
            params.gravity = Gravity.CENTER
            extraView.layoutParams = params
            // The view is detached from its old parent first, because a view that has a parent
            // cannot be added to another.
            if (extraView.parent is ViewGroup) {
                (extraView.parent as ViewGroup).removeView(extraView)
            }
            getMViewBinding().bottomContainer.addView(extraView)
        }
    }

    /**
     * Public entry point for a page change to currentPosition; nextPosition is used only for the
     * direction log. It syncs the adapter's current position and holder from its cached holders,
     * taking null if no cached holder is bound there. It then sets the title from the episode's
     * index and reports the selection as ItemType.VIDEO.
     */
    fun handlePageChange(currentPosition: Int, nextPosition: Int) {
        if (isActivityDestroyed || mDetailsAdapter == null) {
            return
        }

        val endCommon = mDetailsAdapter?.currentEpisodeData
        if (nextPosition > 0 && mCurrentSelectedPosition != -1 && endCommon != null) {
            if (currentPosition > nextPosition) {
                LogUtils.d(TAG, "下滑至剧集信息：")
            } else if (nextPosition > currentPosition) {
                LogUtils.d(TAG, "上滑至剧集信息：")
            }
        }
        // Reset after every page change, so only the first change after setCurrentPosition counts
        // as programmatic.
        mCurrentSelectedPosition = -1

        if (mDetailsAdapter!!.currentItemPosition != currentPosition) {
            mDetailsAdapter!!.currentItemPosition = currentPosition
            mDetailsAdapter!!.currentViewHolder =
                mDetailsAdapter!!.cacheHolderList.firstOrNull { holder -> holder.bindingAdapterPosition == currentPosition }
        }

        // A position outside the adapter data clears the title and skips the selection report.
        val videoData = if (currentPosition in 0..<mDetailsAdapter!!.data.size) {
            (mDetailsAdapter!!.data[currentPosition] as VideoData).shortEpisodeVideo
        } else {
            null
        }
        if (videoData == null) {
            getMViewBinding().pageTitle.text = ""
            return
        } else if (currentPosition == 0 && getMViewBinding().pageTitle.isInLayout) {
            getMViewBinding().pageTitle.post {
                if (isActivityDestroyed) {
                    return@post
                }
                getMViewBinding().pageTitle.text = StringUtils.getString(string.psssdk_detail_title, videoData.index)
            }
        } else {
            getMViewBinding().pageTitle.text = StringUtils.getString(string.psssdk_detail_title, videoData.index)
        }
        // Goes through this fragment's own onItemSelected, which logs and forwards to the
        // listener; the pager position is passed as the type argument.
        onItemSelected(currentPosition, PSSDK.ShortPlayDetailPageListener.ItemType.VIDEO, videoData.index)
    }

    companion object {
        /**
         * One message code serves the idle-to-immersive timer, so removeMessages with it cancels
         * every pending entry.
         */
        private const val MESSAGE_WHAT = 233
        private const val TAG: String = "VideoDetailFragment"
        /**
         * Shared by all instances and held weakly, so a destroyed fragment is not kept alive
         * through it.
         */
        private var mFragmentReference: WeakReference<ShortPlayFragment?>? = null

        /**
         * Returns null for a short play with total 0 or less or an id of 0. Otherwise it builds
         * the fragment and calls initialize before returning, which onCreateView relies on.
         */
        fun createDetailFragment(
            shortVideo: ShortVideo,
            config: PSSDK.DetailPageConfig,
            listener: PSSDK.ShortPlayDetailPageListener
        ): VideoDetailFragment? {
            if (shortVideo.total <= 0) {
                LogUtils.e(
                    TAG, "create detail page fail, shortVideo.total is " + shortVideo.total
                )
                return null
            }
            if (shortVideo.id == 0L) {
                LogUtils.e(TAG, "create detail page fail, shortVideo.id is " + shortVideo.id)
                return null
            }

            val detailsPageFragment = VideoDetailFragment()
            detailsPageFragment.initialize(shortVideo, config, listener)
            return detailsPageFragment
        }
    }
}
