package com.bytedance.sdk.shortplay.api.holder

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.blankj.utilcode.util.zzf_2
import com.blankj.utilcode.util.zzo_2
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

import views.ViewGroups

import ui.binding.ItemVideoPlayerBinding

/**
 * PS: 播放View，由播放器外面传进来的用户View设置点击事件等，目前只处理了收藏。
 * */
internal class VideoViewHolder(
    private val viewBinding: ItemVideoPlayerBinding,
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

    private var mVideoEngine: VideoEngine =
        VideoEngine(viewBinding.root.context, config, viewBinding.videoTextureView, this).apply {
            setVideoPlayerListener(listener)
        }

    private var mVideoData: VideoData? = null
    private var mIsVideoPausedByUser = false // 是否点击停止

    private val mDisplayProgressBar = config.displayProgressBar

    init {
        viewBinding.videoTextureView.surfaceTextureListener = this
        if (mDisplayProgressBar) {
            val progressBar = viewBinding.progressBar
            progressBar.setSeekBarChangeListener(object : PSSeekBar.OnSeekBarChangeListener {
                override fun onStopTrackingTouch(seekBar: PSSeekBar) {
                    mVideoEngine.seekTo(seekBar.progress)
                }

                override fun onProgressChanged(progress: Int, fromUser: Boolean) {
                }

                override fun onStartTrackingTouch(seekBar: PSSeekBar) {
                }
            })
            val params = progressBar.layoutParams as FrameLayout.LayoutParams
            params.bottomMargin = zzf_2.zza(config.videoProgressBarMarginToBottom)
            progressBar.layoutParams = params
        }
        viewBinding.errorView.setRetryClickListener(this)
        viewBinding.root.setOnClickListener {
            zzo_2.zzj(TAG, "setOnClickListener")
            val clickInterceptor = config.videoClickInterceptor
            if (clickInterceptor != null && clickInterceptor.onInterceptClick()) {
                zzo_2.zzj(TAG, "video click event is intercepted")
                return@setOnClickListener
            }
            if (!mVideoEngine.isPrepared()) {
                zzo_2.zzj(TAG, "mIsPreparedBeforePlay: false")
                mIsVideoPausedByUser = false
                mVideoEngine.play()
                return@setOnClickListener
            }
            if (mVideoEngine.isPlaying()) {
                zzo_2.zzj(TAG, "video click pause")
                mIsVideoPausedByUser = true
                mVideoEngine.pause()
                return@setOnClickListener
            }
            zzo_2.zzj(TAG, "video click play")
            mIsVideoPausedByUser = false
            mVideoEngine.play()
        }
        val controlViews = listener.onObtainPlayerControlViews()
        if (!controlViews.isNullOrEmpty()) {
            for (view in controlViews) {
                // 只添加尚未挂载到其他父布局的控件
                if (view != null && view.parent == null) {
                    if (view is PSSDK.IControlStatusView) {
                        viewBinding.layoutCustomView.addView(view)
                        val clickListener = ControllerClickListener(this, view)
                        view.setOnClickListener(clickListener)
                        view.setTag(viewBinding.layoutCustomView.id, clickListener)
                        continue
                    }
                    if (view is PSSDK.IControlView
                        && view.getControlViewType() != PSSDK.ControlViewType.ERROR_PAGE
                    ) {
                        viewBinding.layoutCustomView.addView(view)
                    }
                }
            }
        }
    }

    private fun displayErrorPage() {
        zzo_2.zzj(TAG, "displayErrorPage")
        viewBinding.errorView.visibility = View.VISIBLE
    }

    private fun displayLoadingView() {
        zzo_2.zzj(TAG, "displayLoadingView")
        viewBinding.loadView.visibility = View.VISIBLE
    }

    private fun hiddeErrorPage() {
        zzo_2.zzj(TAG, "hiddeErrorPage")
        viewBinding.errorView.visibility = View.GONE
    }

    private fun hiddeLoadingView() {
        zzo_2.zzj(TAG, "hiddeLoadingView")
        viewBinding.loadView.visibility = View.GONE
    }

    private fun updateControlViews() {
        val item = mVideoData ?: return
        zzo_2.zzj(TAG, "updateControlViews")
        val layoutId = viewBinding.layoutCustomView.id
        for (view in ViewGroups.childrenOf(viewBinding.layoutCustomView)) {
            if (view is PSSDK.IControlView) {
                view.bindItemData(listener.getFragment(), item.shortVideo, item.shortEpisodeVideo.index)
            }
            if (view is PSSDK.IControlStatusView) {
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

    override fun destroy() {
        mVideoData?.also {
            zzo_2.zzj(
                TAG,
                "destroy(position=$bindingAdapterPosition," +
                        " index=${it.shortEpisodeVideo.index})"
            )
        } ?: run {
            zzo_2.zzj(
                TAG,
                "destroy(position=$bindingAdapterPosition," +
                        " message=episode is null)"
            )
        }
        stop()
        mVideoData = null
    }

    override fun display() {
        val pageVisible = listener.isPageVisible()

        zzo_2.zzj(TAG, "display(position=$bindingAdapterPosition," +
                " pageVisible=$pageVisible)")
        mVideoData?.also {
            if (mIsVideoPausedByUser || mVideoEngine.isPlaying() || !pageVisible) {
                return@also
            }

            val isNeedBlock = listener.isNeedBlock(it.shortVideo, it.shortEpisodeVideo.index)

            zzo_2.zzj(TAG, "display(position=$bindingAdapterPosition," +
                    " index=${it.shortEpisodeVideo.index}," +
                    " isNeedBlock=$isNeedBlock)")
            if (isNeedBlock) {
                listener.handleBlockedVideo(it, this)
            } else {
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

    override fun onBind(item: VideoData, any: Any?) {
        zzo_2.zzj(TAG, "onBind(id=${item.shortVideo.id}, any=${any})")
        if (any != null) {
            updateControlViews()
            return
        }

        mVideoData = item
        mIsVideoPausedByUser = false

        viewBinding.progressBar.showDragState(false)

        viewBinding.ivVideoCover.visibility = View.VISIBLE
        //解决重复执行
        if (viewBinding.ivVideoCover.drawable == null) {
            // 加载视频封面图
            val coverImage = item.shortVideo.coverImage
            if (coverImage!!.isNotBlank()) {
                Glide.with(viewBinding.root)
                    .load(coverImage)
                    .zzi(config.defaultCoverImage)
                    .zzaw(config.defaultCoverImage)
                    .into(viewBinding.ivVideoCover)
            } else {
                config.defaultCoverImage?.also {
                    viewBinding.ivVideoCover.setImageDrawable(it)
                }
            }
        }
        updateUiVisibility(adapter.mIsUiVisibility)


        mVideoEngine.initialize(item)


        if (viewBinding.layoutCustomView.childCount != 0) {
            updateControlViews()
        }


        hiddeErrorPage()

        mVideoEngine.release()
        displayLoadingView()
    }

    override fun onBufferingUpdateEnd() {
        hiddeLoadingView()
    }

    override fun onBufferingUpdateStart() {
        displayLoadingView()
    }

    override fun onClickRetry() {
        zzo_2.zzj(TAG, "onClickRetry ")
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

    override fun onDurationUpdate(durationSec: Int) {
        if (mDisplayProgressBar) {
            viewBinding.progressBar.setMaxSeconds(durationSec)
        }

        hiddeLoadingView()
        mVideoEngine.setMute(listener.isMuted())
    }

    override fun onError(error: Error) {
        hiddeLoadingView()
        displayErrorPage()
        listener.onPlayFailed(PSSDK.ErrorInfo(error.code, error.description))
    }

    override fun onPlaybackStarted() {
        viewBinding.ivVideoCover.visibility = View.GONE
        hiddeLoadingView()

        val item = mVideoData ?: return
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
            zzo_2.zzj(
                TAG,
                "onPlaybackStateChanged(position=$bindingAdapterPosition," +
                        " state=${playbackState}," +
                        " message=episode is null)"
            )
            return
        }

        zzo_2.zzj(
            TAG,
            "onPlaybackStateChanged(position=$bindingAdapterPosition," +
                    " index=${item.shortEpisodeVideo.index}," +
                    " state=${playbackState})"
        )
        when (playbackState) {
            1 -> {
                mIsVideoPausedByUser = false
                viewBinding.ivVideoPlay.visibility = View.GONE
                viewBinding.ivVideoCover.visibility = View.GONE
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
                viewBinding.ivVideoPlay.visibility = View.VISIBLE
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

    override fun onProgressUpdate(progressSec: Int) {
        if (mDisplayProgressBar) {
            viewBinding.progressBar.setProgressSeconds(progressSec)
        }
    }

    override fun onShortPlayUnlocked() {
        zzo_2.zzj(TAG, "onShortPlayUnlocked ")
        mVideoEngine.play()
    }

    override fun onSurfaceTextureAvailable(
        surfaceTexture: SurfaceTexture,
        width: Int,
        height: Int
    ) {
        zzo_2.zzj(
            TAG, "onSurfaceTextureAvailable(width=${width}, height=${height})"
        )
        mVideoEngine.setSurface(Surface(surfaceTexture))
    }

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        zzo_2.zzj(TAG, "onSurfaceTextureDestroyed ")
        stop()
        return true
    }

    override fun onSurfaceTextureSizeChanged(
        surfaceTexture: SurfaceTexture,
        width: Int,
        height: Int
    ) {
        zzo_2.zzj(
            TAG, "onSurfaceTextureSizeChanged(width=${width}, height=${height})"
        )
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
    }

    override fun pause() {
        if (mVideoEngine.isPaused()) {
            return
        }
        mVideoEngine.pause()
    }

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

    override fun stop() {
        mVideoData?.also {
            zzo_2.zzj(
                TAG,
                "stop(position=$bindingAdapterPosition," +
                        " index=${it.shortEpisodeVideo.index})"
            )
        } ?: run {
            zzo_2.zzj(
                TAG,
                "stop(position=$bindingAdapterPosition," +
                        " message=episode is null)"
            )
        }
        mVideoEngine.release()
        viewBinding.ivVideoCover.visibility = View.VISIBLE
    }

    fun updateUiVisibility(isShouldDisplay: Boolean) {
    }

    class ControllerClickListener(
        private val holder: VideoViewHolder,
        val statusView: PSSDK.IControlStatusView,
    ) : View.OnClickListener {
        private var videoData: VideoData? = null
        override fun onClick(view: View) {
            zzo_2.zzj(
                TAG, "触发点击事件"
            )

            val shortVideo = videoData?.shortVideo ?: return
            val position = videoData?.shortEpisodeVideo?.index ?: return

            val currentStatus = statusView.getCurrentStatus(shortVideo, position)
            val newStatus = statusView.onClicked(shortVideo, position, currentStatus)
            if (newStatus != null && newStatus != currentStatus) {
                val controlViewType = statusView.getControlViewType()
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

                statusView.setCurrentStatus(
                    shortVideo,
                    position,
                    newStatus,
                    PSSDK.StatusExtraInfo(shortVideo, EpisodeData(position))
                )
            }
        }

        fun setItem(videoData: VideoData) {
            this.videoData = videoData
        }
    }
}
