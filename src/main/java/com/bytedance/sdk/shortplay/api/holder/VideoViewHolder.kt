/*
 * Plays one episode on a TextureView through a VideoEngine and mirrors the engine's callbacks in
 * the cover, loading, error, play-button and progress-bar views, forwarding events to the host's
 * VideoPlayerListener. onBind stores the VideoData, loads the cover and prepares the engine and
 * overlays, and display() later starts playback unless the user paused, the engine is already
 * playing, the page is hidden, or the listener reports the episode as blocked. Host control views
 * are attached once in init and rebound to the current item by updateControlViews. Each status
 * view gets a ControllerClickListener, stored as a view tag keyed by the container id, and that
 * listener updates collect data locally. mIsVideoPausedByUser is the state shared by taps,
 * display() and the playback-state callback.
 */
package com.bytedance.sdk.shortplay.api.holder

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bytedance.sdk.shortplay.api.EpisodeData
import com.bytedance.sdk.shortplay.api.PSSDK
import com.bytedance.sdk.shortplay.api.VideoDetailAdapter
import com.bytedance.sdk.shortplay.api.VideoEngine
import com.bytedance.sdk.shortplay.api.VideoPlayerListener
import com.bytedance.sdk.shortplay.api.data.VideoData
import com.bytedance.sdk.shortplay.api.view.PSErrorView
import com.bytedance.sdk.shortplay.api.view.PSSeekBar
import com.ss.ttvideoengine.Resolution
import com.ss.ttvideoengine.utils.Error

import androidx.core.view.children

import ui.binding.VideoPlayerItemBinding

/**
 * PS: 播放View，由播放器外面传进来的用户View设置点击事件等，目前只处理了收藏。
 * */
internal class VideoViewHolder(
    private val viewBinding: VideoPlayerItemBinding,
    private val adapter: VideoDetailAdapter,
    private val config: PSSDK.DetailPageConfig,
    private val listener: VideoPlayerListener, //回调
) : BaseViewHolder(viewBinding.root),
    TextureView.SurfaceTextureListener,
    PSErrorView.RetryClickListener,
    VideoEngine.EngineListener,
    PSSDK.ShortPlayBlockResultListener {
    companion object {
        private const val TAG = "VideoViewHolder"
    }

    /**
     * One engine per holder, drawing into this holder's TextureView and reporting back through
     * this holder as EngineListener; the host listener is also handed to the engine.
     */
    private var mVideoEngine: VideoEngine =
        VideoEngine(viewBinding.root.context, config, viewBinding.textureView, this).apply {
            setVideoPlayerListener(listener)
        }

    /**
     * Null until onBind and again after destroy; most callbacks return early while it is null, so
     * late engine events after destroy do nothing.
     */
    private var mVideoData: VideoData? = null
    /**
     * Set only by a tap that pauses; while true, display() will not auto-start playback. It is
     * cleared by onBind, play(), taps that start playback and any state change other than 2.
     */
    private var mIsVideoPausedByUser = false // 是否点击停止

    /**
     * Read once at construction, so a later change to the config does not affect an existing
     * holder.
     */
    private val mDisplayProgressBar = config.displayProgressBar

    init {
        // Without this registration the engine would never receive a Surface to render into.
        viewBinding.textureView.surfaceTextureListener = this
        if (mDisplayProgressBar) {
            val progressBar = viewBinding.progressBar
            progressBar.setSeekBarChangeListener(object : PSSeekBar.OnSeekBarChangeListener {
                override fun onStopTrackingTouch(seekBar: PSSeekBar) {
                    // Seeks only when the drag ends, not on every progress change, using the bar's
                    // progress, whose range comes from setMaxSeconds in onDurationUpdate.
                    mVideoEngine.seekTo(seekBar.progress)
                }

                override fun onProgressChanged(progress: Int, fromUser: Boolean) {
                }

                override fun onStartTrackingTouch(seekBar: PSSeekBar) {
                }
            })
            // The cast requires the bar to sit in a FrameLayout; the margin is given in dp and
            // converted, e.g. 20 dp at density 3 becomes 60 px.
            val params = progressBar.layoutParams as FrameLayout.LayoutParams
            params.bottomMargin = SizeUtils.dp2px(config.videoProgressBarMarginToBottom.toFloat())
            progressBar.layoutParams = params
        }
        viewBinding.errorView.setRetryClickListener(this)
        // Tap order matters: an interceptor returning true swallows the tap; an unprepared engine
        // is told to play; a playing one is paused and flagged as user-paused; otherwise playback
        // resumes.
        viewBinding.root.setOnClickListener {
            LogUtils.d(TAG, "setOnClickListener")
            val clickInterceptor = config.videoClickInterceptor
            if (clickInterceptor != null && clickInterceptor.onInterceptClick()) {
                LogUtils.d(TAG, "video click event is intercepted")
                return@setOnClickListener
            }
            if (!mVideoEngine.isPrepared()) {
                LogUtils.d(TAG, "mIsPreparedBeforePlay: false")
                mIsVideoPausedByUser = false
                mVideoEngine.play()
                return@setOnClickListener
            }
            if (mVideoEngine.isPlaying()) {
                LogUtils.d(TAG, "video click pause")
                mIsVideoPausedByUser = true
                mVideoEngine.pause()
                return@setOnClickListener
            }
            LogUtils.d(TAG, "video click play")
            mIsVideoPausedByUser = false
            mVideoEngine.play()
        }
        // Runs once per holder, so host views are attached at creation. A view that already has a
        // parent is skipped, so a single view instance shared among holders ends up only in the
        // first holder that claims it.
        val controlViews = listener.onObtainPlayerControlViews()
        if (!controlViews.isNullOrEmpty()) {
            for (view in controlViews) {
                // 只添加尚未挂载到其他父布局的控件
                if (view != null && view.parent == null) {
                    // Status views are matched first and then skip the plain control-view branch;
                    // only they get a click listener.
                    if (view is PSSDK.IControlStatusView) {
                        viewBinding.customViewContainer.addView(view)
                        val clickListener = ControllerClickListener(this, view)
                        view.setOnClickListener(clickListener)
                        // Stored under the container id so updateControlViews can find this
                        // listener again and give it the current item.
                        view.setTag(viewBinding.customViewContainer.id, clickListener)
                        continue
                    }
                    // Error-page control views are never placed in the container.
                    if (view is PSSDK.IControlView
                        && view.getControlViewType() != PSSDK.ControlViewType.ERROR_PAGE
                    ) {
                        viewBinding.customViewContainer.addView(view)
                    }
                }
            }
        }
    }

    private fun displayErrorPage() {
        LogUtils.d(TAG, "displayErrorPage")
        viewBinding.errorView.visibility = View.VISIBLE
    }

    private fun displayLoadingView() {
        LogUtils.d(TAG, "displayLoadingView")
        viewBinding.loadingView.visibility = View.VISIBLE
    }

    private fun hiddeErrorPage() {
        LogUtils.d(TAG, "hiddeErrorPage")
        viewBinding.errorView.visibility = View.GONE
    }

    private fun hiddeLoadingView() {
        LogUtils.d(TAG, "hiddeLoadingView")
        viewBinding.loadingView.visibility = View.GONE
    }

    /**
     * Does nothing before the first full bind. Every IControlView is rebound to the item, and each
     * status view's listener receives the item. Like status is derived from the episode's isLiked,
     * while Collect re-applies whatever status the view itself reports. Other types only get
     * setItem.
     */
    private fun updateControlViews() {
        val item = mVideoData ?: return
        LogUtils.d(TAG, "updateControlViews")
        val layoutId = viewBinding.customViewContainer.id
        for (view in viewBinding.customViewContainer.children) {
            if (view is PSSDK.IControlView) {
                view.bindItemData(listener.getFragment(), item.shortVideo, item.shortEpisodeVideo.index)
            }
            if (view is PSSDK.IControlStatusView) {
                // This local shadows the class's listener field within this block.
                val listener = view.getTag(layoutId)
                if (listener is ControllerClickListener) {
                    listener.setItem(item)
                    val controlViewType = listener.statusView.getControlViewType()
                    val extraInfo = PSSDK.StatusExtraInfo(item.shortVideo, item.shortEpisodeVideo)
                    when (controlViewType) {
                        PSSDK.ControlViewType.Like -> {
                            listener.statusView.setCurrentStatus(
                                item.shortVideo,
                                item.shortEpisodeVideo.index,
                                if (item.shortEpisodeVideo.isLiked) PSSDK.ControlStatus.Selected else PSSDK.ControlStatus.Normal,
                                extraInfo
                            )
                        }

                        PSSDK.ControlViewType.Collect -> {
                            listener.statusView.setCurrentStatus(
                                item.shortVideo,
                                item.shortEpisodeVideo.index,
                                listener.statusView.getCurrentStatus(
                                    item.shortVideo,
                                    item.shortEpisodeVideo.index
                                ),
                                extraInfo
                            )
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Each style is looked up by index in the config's sparse arrays. A size of 0 or less, a color
     * of 0 or a null typeface counts as unset and leaves the view's current style, so colour 0 can
     * never be applied.
     */
    private fun updateTextStyle(textView: TextView, index: Int) {
        var textSize = config.textSizes.get(index, 0)
        if (textSize > 0) {
            textView.textSize = textSize.toFloat()
        }


        var textColor = config.textColors.get(index, 0)
        if (textColor != 0) {
            textView.setTextColor(textColor)
        }

        val typeface = config.textTypeFaces.get(index, null)
        if (typeface != null) {
            textView.typeface = typeface
        }
    }

    /**
     * Stops playback and clears the data, so the data-dependent callbacks and onClickRetry return
     * early until the next onBind.
     */
    override fun destroy() {
        mVideoData?.also {
            LogUtils.d(
                TAG,
                "destroy(position=$bindingAdapterPosition," +
                        " index=${it.shortEpisodeVideo.index})"
            )
        } ?: run {
            LogUtils.d(
                TAG,
                "destroy(position=$bindingAdapterPosition," +
                        " message=episode is null)"
            )
        }
        stop()
        mVideoData = null
    }

    /**
     * Acts as the auto-play gate. The control-container visibility is refreshed even when playback
     * does not start.
     */
    override fun display() {
        val pageVisible = listener.isPageVisible()

        LogUtils.d(TAG, "display(position=$bindingAdapterPosition," +
                " pageVisible=$pageVisible)")
        mVideoData?.also {
            if (mIsVideoPausedByUser || mVideoEngine.isPlaying() || !pageVisible) {
                return@also
            }

            val isNeedBlock = listener.isNeedBlock(it.shortVideo, it.shortEpisodeVideo.index)

            LogUtils.d(TAG, "display(position=$bindingAdapterPosition," +
                    " index=${it.shortEpisodeVideo.index}," +
                    " isNeedBlock=$isNeedBlock)")
            if (isNeedBlock) {
                // Passes this holder as the ShortPlayBlockResultListener, whose
                // onShortPlayUnlocked starts the engine directly.
                listener.handleBlockedVideo(it, this)
            } else {
                // The error page is hidden and loading is shown before play, so a previous failure
                // does not cover the new attempt.
                hiddeErrorPage()
                displayLoadingView()
                mVideoEngine.play()
            }
        }

        updateUiVisibility(adapter.mIsUiVisibility)
    }

    override fun getItem(): EpisodeData? {
        return mVideoData?.shortEpisodeVideo
    }

    /**
     * A non-null payload is a partial refresh: only the control views are redrawn, and the engine,
     * cover and pause flag are left as they are.
     */
    override fun onBind(item: VideoData, any: Any?) {
        LogUtils.d(TAG, "onBind(id=${item.shortVideo.id}, any=${any})")
        if (any != null) {
            updateControlViews()
            return
        }

        mVideoData = item
        // A newly bound item always starts eligible for auto-play, even if the previous item was
        // paused by the user.
        mIsVideoPausedByUser = false

        viewBinding.progressBar.showDragState(false)

        // The cover stays visible until onPlaybackStarted or state 1 hides it; stop() shows it
        // again.
        viewBinding.coverImage.visibility = View.VISIBLE
        //解决重复执行
        if (viewBinding.coverImage.drawable == null) {
            // 加载视频封面图
            val coverImage = item.shortVideo.coverImage
            if (coverImage!!.isNotBlank()) {
                Glide.with(viewBinding.root)
                    .load(coverImage)
                    .placeholder(config.defaultCoverImage)
                    .error(config.defaultCoverImage)
                    .into(viewBinding.coverImage)
            } else {
                // With a blank URL and no default image, the cover keeps whatever it already
                // shows.
                config.defaultCoverImage?.also {
                    viewBinding.coverImage.setImageDrawable(it)
                }
            }
        }
        updateUiVisibility(adapter.mIsUiVisibility)


        // Hands the item to the engine; display() and onClickRetry later call play on this same
        // engine.
        mVideoEngine.initialize(item)


        // The check skips the rebind when the host supplied no control views.
        if (viewBinding.customViewContainer.childCount != 0) {
            updateControlViews()
        }


        hiddeErrorPage()

        mVideoEngine.release()
        // Loading stays visible until a buffering-end, prepared, duration, playback-start or
        // state-1 callback hides it.
        displayLoadingView()
    }

    override fun onBufferingUpdateEnd() {
        hiddeLoadingView()
    }

    override fun onBufferingUpdateStart() {
        displayLoadingView()
    }

    /**
     * Re-initializes with the stored item before playing, so a retry goes through the engine setup
     * again rather than only resuming.
     */
    override fun onClickRetry() {
        LogUtils.d(TAG, "onClickRetry ")
        val item = mVideoData ?: return
        hiddeErrorPage()
        displayLoadingView()
        mVideoEngine.initialize(item)
        mVideoEngine.play()
    }

    override fun onCompletion() {
        val item = mVideoData ?: return
        listener.onVideoPlayCompleted(item.shortVideo, item.shortEpisodeVideo.index)
    }

    /**
     * Duration arrives in seconds and sets the bar's maximum; the host's mute preference is
     * re-applied each time a duration is reported.
     */
    override fun onDurationUpdate(durationSec: Int) {
        if (mDisplayProgressBar) {
            viewBinding.progressBar.setMaxSeconds(durationSec)
        }

        hiddeLoadingView()
        mVideoEngine.setMute(listener.isMuted())
    }

    /**
     * The error view's retry button leads to onClickRetry; the engine error's code and description
     * are passed to the host.
     */
    override fun onError(error: Error) {
        hiddeLoadingView()
        displayErrorPage()
        listener.onPlayFailed(PSSDK.ErrorInfo(error.code, error.description))
    }

    override fun onPlaybackStarted() {
        viewBinding.coverImage.visibility = View.GONE
        hiddeLoadingView()

        val item = mVideoData ?: return
        // Reports a fixed resolution list containing only High, with High as the current one,
        // whatever the engine plays.
        listener.onVideoInfoFetched(
            item.shortVideo,
            item.shortEpisodeVideo.index,
            PSSDK.VideoPlayInfo(
                arrayOf(Resolution.High), Resolution.High
            )
        )
        listener.onShortPlayPlayed(item.shortVideo, item.shortEpisodeVideo.index)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        val item = mVideoData ?: run {
            LogUtils.d(
                TAG,
                "onPlaybackStateChanged(position=$bindingAdapterPosition," +
                        " state=${playbackState}," +
                        " message=episode is null)"
            )
            return
        }

        LogUtils.d(
            TAG,
            "onPlaybackStateChanged(position=$bindingAdapterPosition," +
                    " index=${item.shortEpisodeVideo.index}," +
                    " state=${playbackState})"
        )
        // State 1 hides the play button, cover, loading and drag state; state 2 shows the play
        // button and drag state; only these two are forwarded to the host. Any other value only
        // clears the pause flag.
        when (playbackState) {
            1 -> {
                mIsVideoPausedByUser = false
                viewBinding.playButton.visibility = View.GONE
                viewBinding.coverImage.visibility = View.GONE
                hiddeLoadingView()
                if (mDisplayProgressBar) {
                    viewBinding.progressBar.showDragState(false)
                }

                listener.onVideoPlayStateChanged(
                    item.shortVideo,
                    item.shortEpisodeVideo.index,
                    playbackState
                )
            }
            2 -> {
                viewBinding.playButton.visibility = View.VISIBLE
                if (mDisplayProgressBar) {
                    viewBinding.progressBar.showDragState(true)
                }
                listener.onVideoPlayStateChanged(
                    item.shortVideo,
                    item.shortEpisodeVideo.index,
                    playbackState
                )
            }
            else -> {
                mIsVideoPausedByUser = false
            }
        }
    }

    override fun onPrepared() {
        hiddeLoadingView()
    }

    override fun onPreparing() {
        displayLoadingView()
    }

    /**
     * The bar is updated even without data, but the host only hears progress together with the
     * engine's duration when an item is bound.
     */
    override fun onProgressUpdate(progressSec: Int) {
        if (mDisplayProgressBar) {
            viewBinding.progressBar.setProgressSeconds(progressSec)
        }
        val item = mVideoData ?: return
        listener.onProgressChange(item.shortVideo, item.shortEpisodeVideo.index, progressSec, mVideoEngine.getDuration())
    }

    /**
     * Starts the engine directly, without display()'s pause, visibility and block checks.
     */
    override fun onShortPlayUnlocked() {
        LogUtils.d(TAG, "onShortPlayUnlocked ")
        mVideoEngine.play()
    }

    override fun onSurfaceTextureAvailable(
        surfaceTexture: SurfaceTexture,
        width: Int,
        height: Int
    ) {
        LogUtils.d(
            TAG, "onSurfaceTextureAvailable(width=${width}, height=${height})"
        )
        // Wraps the texture in a new Surface each time it becomes available, e.g. after the view
        // is re-attached.
        mVideoEngine.setSurface(Surface(surfaceTexture))
    }

    /**
     * Playback is released before the texture goes away; returning true lets the TextureView
     * release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        LogUtils.d(TAG, "onSurfaceTextureDestroyed ")
        stop()
        return true
    }

    override fun onSurfaceTextureSizeChanged(
        surfaceTexture: SurfaceTexture,
        width: Int,
        height: Int
    ) {
        LogUtils.d(
            TAG, "onSurfaceTextureSizeChanged(width=${width}, height=${height})"
        )
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
    }

    /**
     * Does not set the user-pause flag, so a later display() may resume this video.
     */
    override fun pause() {
        if (mVideoEngine.isPaused()) {
            return
        }
        mVideoEngine.pause()
    }

    /**
     * A programmatic play clears the user pause but still passes through display()'s visibility
     * and block checks.
     */
    override fun play() {
        mIsVideoPausedByUser = false
        display()
    }

    override fun seekTo(progressSec: Int) {
        mVideoEngine.seekTo(progressSec)
    }

    override fun setMuted(isMuted: Boolean) {
        mVideoEngine.setMute(isMuted)
    }

    override fun setSpeed(speed: Float) {
        mVideoEngine.setSpeed(speed)
    }

    /**
     * Unlike destroy, the bound data is kept, so display() or onClickRetry can start this item
     * again.
     */
    override fun stop() {
        mVideoData?.also {
            LogUtils.d(
                TAG,
                "stop(position=$bindingAdapterPosition," +
                        " index=${it.shortEpisodeVideo.index})"
            )
        } ?: run {
            LogUtils.d(
                TAG,
                "stop(position=$bindingAdapterPosition," +
                        " message=episode is null)"
            )
        }
        mVideoEngine.release()
        viewBinding.coverImage.visibility = View.VISIBLE
    }

    fun updateUiVisibility(isShouldDisplay: Boolean) {
        viewBinding.customViewContainer.visibility = if (isShouldDisplay) View.VISIBLE else View.GONE
    }

    /**
     * One listener per status view, created in init; clicks are ignored until updateControlViews
     * gives it an item.
     */
    class ControllerClickListener(
        private val holder: VideoViewHolder,
        val statusView: PSSDK.IControlStatusView,
    ) : View.OnClickListener {
        private var videoData: VideoData? = null
        override fun onClick(view: View) {
            LogUtils.d(
                TAG, "触发点击事件"
            )

            val shortVideo = videoData?.shortVideo ?: return
            val position = videoData?.shortEpisodeVideo?.index ?: return

            // The view decides the new status from the current one; a null or unchanged result
            // leaves both the data and the view untouched.
            val currentStatus = statusView.getCurrentStatus(shortVideo, position)
            val newStatus = statusView.onClicked(shortVideo, position, currentStatus)
            if (newStatus != null && newStatus != currentStatus) {
                val controlViewType = statusView.getControlViewType()
                // Only Collect changes local data; e.g. unselecting with a count of 0 gives -1,
                // which is clamped back to 0.
                if (controlViewType == PSSDK.ControlViewType.Collect) {
                    // 更新本地数据
                    if (newStatus == PSSDK.ControlStatus.Selected) {
                        shortVideo.isCollected = true
                        shortVideo.totalCollectCount += 1
                    } else {
                        shortVideo.isCollected = false
                        shortVideo.totalCollectCount -= 1
                        if (shortVideo.totalCollectCount < 0) {
                            shortVideo.totalCollectCount = 0
                        }
                    }
                }

                // Falls back to an EpisodeData built from the index if the item's episode reads as
                // null.
                statusView.setCurrentStatus(
                    shortVideo,
                    position,
                    newStatus,
                    PSSDK.StatusExtraInfo(shortVideo, videoData?.shortEpisodeVideo ?: EpisodeData(position))
                )
            }
        }

        fun setItem(videoData: VideoData) {
            this.videoData = videoData
        }
    }
}
