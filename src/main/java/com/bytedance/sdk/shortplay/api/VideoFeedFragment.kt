/*
 * Shows one short-play episode as a fragment: it builds the page from data handed to `initialize`,
 * plays it through a `VideoEngine`, and updates its overlay views from the engine's callbacks.
 * `createDetailFragment` must call `initialize` before the view exists, because `onViewCreated`
 * only creates the engine when the video data, page config and listener are all set.
 * `onCreateView` binds the layout and sets up the cover, progress bar, tap-to-toggle handling and
 * the host's control views. Engine callbacks then show or hide the loading, error, cover and
 * play-icon views. The lifecycle methods pause and resume the engine, and `onDestroyView` releases
 * it.
 */
package com.bytedance.sdk.shortplay.api

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import binding.FragmentVideoFeedBinding
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bytedance.sdk.shortplay.api.data.VideoData
import com.bytedance.sdk.shortplay.api.view.PSErrorView
import com.bytedance.sdk.shortplay.api.view.PSSeekBar
import com.fentalix.beetsshort.R
import com.ss.ttvideoengine.utils.Error

class VideoFeedFragment : Fragment(), TextureView.SurfaceTextureListener, PSErrorView.RetryClickListener,
    VideoEngine.EngineListener {

    companion object {
        private const val TAG = "VideoFeedFragment"

        /**
         * Builds the fragment with the no-argument constructor and then injects the data through
         * `initialize`; nothing is put in the arguments `Bundle`, so an instance created without
         * this factory has no engine.
         */
        fun createDetailFragment(
            videoData: VideoData,
            config: PSSDK.DetailPageConfig,
            listener: PSSDK.ShortPlayDetailPageListener
        ): VideoFeedFragment {
            val fragment = VideoFeedFragment()
            fragment.initialize(videoData, config, listener)
            return fragment
        }
    }

    /**
     * Set in `onCreateView` and cleared in `onDestroyView`; `viewBinding` dereferences it with
     * `!!`, so views can only be touched between those two calls.
     */
    private var _binding: FragmentVideoFeedBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val viewBinding get() = _binding!!

    private var mVideoData: VideoData? = null
    private var mPageConfig: PSSDK.DetailPageConfig? = null
    private var mPageListener: PSSDK.ShortPlayDetailPageListener? = null
    private var mVideoEngine: VideoEngine? = null
    private var mDisplayShortPlayInfo = false //是否展示短剧信息
    /**
     * Always 1 once `initialize` has run; it is passed to every `ControllerViewClickListener`.
     */
    private var mStartPlayIndex = -1

    /**
     * Set to true only by a tap that pauses playback; `onResume` reads it so that returning to the
     * page does not restart a video the user stopped.
     */
    private var mIsVideoPausedByUser = false

    fun initialize(
        videoData: VideoData,
        config: PSSDK.DetailPageConfig,
        listener: PSSDK.ShortPlayDetailPageListener
    ) {
        LogUtils.d(TAG, "initialize")
        this.mVideoData = videoData
        // Overwrites the caller's `startPlayIndex` with 1 so that the config and `mStartPlayIndex`
        // agree.
        config.startPlayIndex = 1
        mStartPlayIndex = 1
        this.mPageConfig = config
        this.mPageListener = listener
        // Becomes true only when keys 1, 2 and 3 all map to false; a missing key counts as true,
        // so an empty `textVisibility` gives false.
        this.mDisplayShortPlayInfo = !config.textVisibility.get(1, true) &&
                !config.textVisibility.get(2, true) &&
                !config.textVisibility.get(3, true)
        LogUtils.d(
            TAG,
            "setData: shortPlay id is: " + videoData.shortVideo.id + ", playSingleItem is: " + config.playSingleItem
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        LogUtils.d(TAG, "onAttach", this)
    }

    override fun onBufferingUpdateEnd() {
        hiddeLoadingView()
    }

    override fun onBufferingUpdateStart() {
        displayLoadingView()
    }

    /**
     * The error and loading views switch even when no engine exists; the `play` call is then
     * skipped by the null-safe call.
     */
    override fun onClickRetry() {
        hiddeErrorPage()
        displayLoadingView()
        mVideoEngine?.play()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        LogUtils.d(TAG, "onCreateView", this)
        val binding = FragmentVideoFeedBinding.bind(
            inflater.inflate(R.layout.fragment_video_feed, container, false)
        )
        this._binding = binding

        // Registered before the view is attached, so `onSurfaceTextureAvailable` reaches this
        // fragment and hands the surface to the engine.
        viewBinding.videoTextureView.surfaceTextureListener = this
        viewBinding.videoProgressBar.visibility =
            if (mPageConfig?.displayProgressBar == true) View.VISIBLE else View.GONE
        viewBinding.videoProgressBar.showDragState(false)
        // The cover stays visible until `onPlaybackStarted` or playback state 1 hides it.
        viewBinding.ivVideoCover.visibility = View.VISIBLE
        if (viewBinding.ivVideoCover.drawable == null) {
            // A null cover URL becomes "" and takes the else branch, so only the page's default
            // cover image (if any) is shown.
            val coverUrl = mVideoData?.shortVideo?.coverImage ?: ""
            if (coverUrl.isNotBlank()) {
                // 视频封面可能加载不成功，尝试加载默认封面。
                Glide.with(this)
                    .load(coverUrl)
                    .placeholder(mPageConfig?.defaultCoverImage)
                    .error(mPageConfig?.defaultCoverImage)
                    .into(viewBinding.ivVideoCover)
            } else {
                // 视频没有封面
                mPageConfig?.defaultCoverImage?.let { coverImage ->
                    viewBinding.ivVideoCover.setImageDrawable(coverImage)
                }
            }
        }

        if (mPageConfig?.displayProgressBar == true) {
            // Only releasing the thumb seeks; dragging changes nothing in the engine.
            viewBinding.videoProgressBar.setSeekBarChangeListener(object :
                PSSeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(progress: Int, fromUser: Boolean) {
                }

                override fun onStartTrackingTouch(seekBar: PSSeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: PSSeekBar) {
                    LogUtils.d(TAG, "onStopTrackingTouch: " + seekBar.progress)
                    mVideoEngine?.seekTo(seekBar.progress)
                }
            })

            val params = viewBinding.videoProgressBar.layoutParams as FrameLayout.LayoutParams
            // The configured margin is in dp and converted to pixels; a null config value gives a
            // margin of 0.
            params.bottomMargin = SizeUtils.dp2px((mPageConfig?.videoProgressBarMarginToBottom ?: 0).toFloat())
            viewBinding.videoProgressBar.layoutParams = params
        }

        viewBinding.errorView.setRetryClickListener(this)

        // A tap is handled in this order: the click interceptor may consume it; an engine that is
        // not yet prepared is told to play; a playing engine is paused; otherwise the engine is
        // told to play.
        viewBinding.root.setOnClickListener {
            LogUtils.d(TAG, "setOnClickListener")
            mPageConfig?.videoClickInterceptor?.let {
                if (it.onInterceptClick()) {
                    LogUtils.d(TAG, "video click event is intercepted")
                    return@setOnClickListener
                }
            }

            // This is true only when an engine exists, because a null engine makes the comparison
            // false; with no engine, the tap falls to the else branch below.
            if (mVideoEngine?.isPrepared() == false) {
                LogUtils.d(TAG, "mIsPreparedBeforePlay: false")
                mIsVideoPausedByUser = false
                mVideoEngine?.play()
                return@setOnClickListener
            }
            if (mVideoEngine?.isPlaying() == true) { // 暂停播放
                LogUtils.d(TAG, "video click pause")
                mIsVideoPausedByUser = true
                mVideoEngine?.pause()
            } else { // 播放视频
                LogUtils.d(TAG, "video click play")
                mIsVideoPausedByUser = false
                mVideoEngine?.play()
            }
        }

        // A null or empty list adds nothing; views that are null, already have a parent, are an
        // ERROR_PAGE control, or implement neither interface are skipped.
        mPageListener?.onObtainPlayerControlViews()?.takeIf { it.isNotEmpty() }
            ?.forEach { view: View? ->
                if (view == null) {
                    return@forEach
                }

                // `ViewGroup.addView` throws for a child that already has a parent, so such views
                // are skipped instead.
                if (view.parent != null) {
                    return@forEach
                }

                // `IControlStatusView` is checked first, so a view that also implements
                // `IControlView` is treated as a status view.
                if (view is PSSDK.IControlStatusView) {
                    viewBinding.controllerContainer.addView(view)
                    val clickListener = ControllerViewClickListener(
                        mStartPlayIndex,
                        mVideoData,
                        view
                    )
                    view.setOnClickListener(clickListener)
                    // The listener is also stored as a tag keyed by the container's id, so it can
                    // be read back from the view later.
                    view.setTag(viewBinding.controllerContainer.id, clickListener)
                } else if (view is PSSDK.IControlView) {
                    if (view.getControlViewType() == PSSDK.ControlViewType.ERROR_PAGE) {
                        return@forEach
                    }
                    viewBinding.controllerContainer.addView(view)
                }
            }

        return viewBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.d(TAG, "onDestroy", this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogUtils.d(TAG, "onDestroyView", this)

        // The engine is released before the binding is dropped, and the cover is made visible
        // again.
        mVideoEngine?.release()
        mVideoEngine = null
        viewBinding.ivVideoCover.visibility = View.VISIBLE
        _binding = null
    }

    override fun onCompletion() {
        val data = mVideoData ?: return
        // Reports the finished episode by its index; without video data nothing is reported.
        mPageListener?.onVideoPlayCompleted(data.shortVideo, data.shortEpisodeVideo.index)
    }

    override fun onDurationUpdate(duration: Int) {
        if (mPageConfig?.displayProgressBar == true) {
            // 设置进度条数据
            LogUtils.d(TAG, "setMaxSeconds: $duration")
            // The engine's duration is passed as the bar's maximum in seconds.
            viewBinding.videoProgressBar.setMaxSeconds(duration)
        }
        hiddeLoadingView()
    }

    override fun onError(err: Error) {
        // The error page shows before the host is notified; the engine error's code and
        // description are copied into `ErrorInfo`.
        displayErrorPage()
        mPageListener?.onPlayFailed(
            PSSDK.ErrorInfo(
                err.code, err.description
            )
        )
    }

    override fun onPause() {
        super.onPause()
        LogUtils.d(TAG, "onPause", this)
        // `mIsVideoPausedByUser` is left unchanged, so `onResume` plays again unless the pause
        // came from a user tap.
        mVideoEngine?.pause()
    }

    override fun onPlaybackStarted() {
        LogUtils.d(TAG, "onPlaybackStarted")
        viewBinding.ivVideoCover.visibility = View.GONE
        hiddeLoadingView()
    }

    override fun onPlaybackStateChanged(state: Int) {
        LogUtils.d(TAG, "onPlayerStateChanged: $state")
        // Per the codes below, state 2 shows the play icon and puts the bar into its drag state;
        // state 1 hides the icon, cover and loading view and takes the bar out of the drag state.
        mVideoData ?: return
        // 1: 播放中，2: 暂停
        when (state) {
            2 -> {
                viewBinding.ivVideoPlay.visibility = View.VISIBLE
                if (mPageConfig?.displayProgressBar == true) {
                    viewBinding.videoProgressBar.showDragState(true)
                }
            }

            1 -> {
                mIsVideoPausedByUser = false
                viewBinding.ivVideoPlay.visibility = View.GONE
                viewBinding.ivVideoCover.visibility = View.GONE
                hiddeLoadingView()
                if (mPageConfig?.displayProgressBar == true) {
                    viewBinding.videoProgressBar.showDragState(false)
                }
            }

            else -> {
                // Any other state also clears the user-pause flag, so the next `onResume` will
                // call `play`.
                mIsVideoPausedByUser = false
            }
        }
    }

    override fun onPrepared() {
        LogUtils.d(TAG, "onPrepared")
        hiddeLoadingView()
    }

    override fun onPreparing() {
        LogUtils.d(TAG, "onPreparing")
        displayLoadingView()
    }

    override fun onProgressUpdate(progress: Int) {
        if (mPageConfig?.displayProgressBar == true) {
            viewBinding.videoProgressBar.setProgressSeconds(progress)
        }
    }

    override fun onResume() {
        super.onResume()
        LogUtils.d(TAG, "onResume", this)
        // Example: the user taps to pause, so the flag is true; the app goes to the background and
        // comes back; the video stays paused.
        if (!mIsVideoPausedByUser) {
            mVideoEngine?.play()
        }
    }

    override fun onSurfaceTextureAvailable(
        surfaceTexture: SurfaceTexture,
        width: Int,
        height: Int
    ) {
        LogUtils.d(TAG, "onSurfaceTextureAvailable(width=$width, height=$height)")
        // Each time a texture becomes available, a new `Surface` wrapping it is handed to the
        // engine.
        mVideoEngine?.setSurface(Surface(surfaceTexture))
    }

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        LogUtils.d(TAG, "onSurfaceTextureDestroyed ")
        mVideoEngine?.release()
        // Returning true lets the `TextureView` release the `SurfaceTexture` itself after this
        // call.
        return true
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        LogUtils.d(TAG, "onSurfaceTextureSizeChanged(width=$width, height=$height)")
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtils.d(TAG, "onViewCreated", this)
        // 视频播放相关。
        val pageConfig = mPageConfig ?: return
        mPageListener ?: return
        val videoData = mVideoData ?: return

        // The fragment is passed as the engine listener, which routes every playback callback
        // above back into this page.
        val engine = VideoEngine(
            requireContext(), pageConfig, viewBinding.videoTextureView, this
        )
        engine.initialize(videoData)
        mVideoEngine = engine
    }

    private fun displayErrorPage() {
        viewBinding.errorView.visibility = View.VISIBLE
    }

    private fun displayLoadingView() {
        viewBinding.loadView.visibility = View.VISIBLE
    }

    private fun hiddeErrorPage() {
        viewBinding.errorView.visibility = View.GONE
    }

    private fun hiddeLoadingView() {
        viewBinding.loadView.visibility = View.GONE
    }

    /**
     * Holds the start index, the video data and the status view that it is attached to as click
     * listener in `onCreateView`.
     */
    class ControllerViewClickListener(
        private val startPlayIndex: Int,
        private val videoData: VideoData?,
        private val statusView: PSSDK.IControlStatusView
    ) : View.OnClickListener {

        override fun onClick(view: View) {
        }
    }
}
