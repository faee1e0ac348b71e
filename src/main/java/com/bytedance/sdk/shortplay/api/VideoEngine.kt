/*
 * Wraps a TTVideoEngine player for one VideoData and translates its callbacks into EngineListener
 * calls. play builds and configures the engine lazily: looping, display view, callbacks, any
 * stored Surface and a start time, then it starts playback. A Surface or a seek requested while no
 * engine exists is remembered and applied on the next play. release frees the engine so that the
 * following play builds a new one. The playback state code and the prepared, playback-started,
 * render-started and cache-hit flags are all updated from engine callbacks.
 */
package com.bytedance.sdk.shortplay.api

import android.content.Context
import android.view.Surface
import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.bytedance.sdk.shortplay.api.data.VideoData
import com.pandora.vod.VodSDK
import com.ss.ttm.player.PlaybackParams
import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.VideoEngineCallback
import com.ss.ttvideoengine.VideoEngineInfoListener
import com.ss.ttvideoengine.VideoEngineInfos

class VideoEngine(
    private val context: Context,
    private val pageConfig: PSSDK.DetailPageConfig,
    private val displayView: View,
    private val engineListener: EngineListener
) : VideoEngineCallback, VideoEngineInfoListener {

    /**
     * Receives positions and durations in whole seconds. Playback state codes are passed through
     * unchanged: 0 stopped, 1 playing, 2 paused, 3 error.
     */
    interface EngineListener {
        fun onPlaybackStateChanged(playbackState: Int)
        fun onPlaybackStarted()
        fun onPreparing()
        fun onPrepared()
        fun onProgressUpdate(seconds: Int)
        fun onDurationUpdate(seconds: Int)
        fun onBufferingUpdateStart()
        fun onBufferingUpdateEnd()
        fun onCompletion()
        fun onError(error: com.ss.ttvideoengine.utils.Error)
    }

    companion object {
        private const val TAG = "VideoEngine"
    }

    /**
     * 视频引擎
     */
    private var mVideoEngine: TTVideoEngine? = null

    /**
     * 视频数据模型
     */
    private var mVideoData: VideoData? = null

    /**
     * 是否准备完成
     */
    private var mIsPrepared = false

    /**
     * 播放前是否已经准备完成
     */
    private var mIsPreparedBeforePlay = false

    /**
     * 是否已缓存
     */
    private var mIsHitCache = false

    /**
     * 是否正在播放
     */
    private var mIsPlaybackStarted = false

    /**
     * 是否正在渲染
     */
    private var mIsRenderStart = false

    /**
     * 播放 Surface 对象
     */
    private var mSurface: Surface? = null

    /**
     * 当前的播放时间（秒）
     */
    private var mCurrentPlaybackTime = 0

    /**
     * 当前的播放状态
     */
    private var mCurrentPlaybackState = 0

    /**
     * 当前的 Seek 位置
     */
    private var mSeekPosition = 0

    /**
     * 视频播放状态回调观察者对象
     */
    private var mVideoPlayerListener: VideoPlayerListener? = null

    init {
        VodSDK.openAllVodLog()
    }

    /**
     * 视频引擎是否预备完成
     */
    fun isPrepared(): Boolean = mIsPrepared

    /**
     * 视频引擎是否已暂停
     */
    fun isPaused(): Boolean {
        // 2: 播放暂停
        return mVideoEngine != null && mCurrentPlaybackState == 2
    }

    /**
     * 视频引擎是否正在播放
     */
    fun isPlaying(): Boolean {
        // 1: 播放中
        return mCurrentPlaybackState == 1
                && mVideoEngine != null && !mVideoEngine!!.isReleased
    }

    /**
     * 是否正在执行 play start 和 render start 方法
     */
    fun isPlayingAndRendering(): Boolean {
        return mIsPlaybackStarted && mIsRenderStart
    }

    /**
     * Resets the per-video flags. It must run before play for a new video, because play builds its
     * engine from mVideoData.
     */
    fun initialize(videoData: VideoData) {
        mVideoData = videoData
        mIsPlaybackStarted = false
        mIsRenderStart = false
        mIsPrepared = false
        mIsPreparedBeforePlay = false
        mIsHitCache = false
    }

    /**
     * 播放
     */
    fun play() {
        // 播放器已停止
        if (mVideoEngine == null || mVideoEngine!!.isReleased) {
            if (mVideoData != null) {
                initialize(mVideoData!!)
            }

            mVideoEngine = VideoEngineUtils.buildEngine(
                context,
                mVideoData,
                false
            )

            // If no engine can be built, the failure is reported through onError with code -1000,
            // and play stops without playing.
            if (mVideoEngine == null) {
                onError(
                    com.ss.ttvideoengine.utils.Error(
                        "engineObtainFail",
                        -1000,
                        "get video engine failed!"
                    )
                )
                return
            }

            mIsPreparedBeforePlay = mVideoEngine?.isPrepared ?: false

            // 配置播放引擎
            mVideoEngine?.apply {
                // 配置播放器为循环播放
                setLooping(!pageConfig.autoPlayNextEnable)

                // 配置渲染视图
                setDisplayMode(displayView, pageConfig.displayMode)

                // 配置引擎监听器
                setVideoEngineCallback(this@VideoEngine)
                setVideoEngineInfoListener(this@VideoEngine)

                // 配置播放 Surface
                mSurface?.let { setSurface(it) }

                // 配置恢复跳转到的时间位置
                val startPlaySeconds = if (mSeekPosition > 0) mSeekPosition
                        else mVideoPlayerListener?.getVideoPlayAtTimeSeconds(mVideoData) ?: 0
                mSeekPosition = 0
                if (startPlaySeconds > 0) {
                    setStartTime(startPlaySeconds * 1000)
                }
            }
        }

        // 播放
        mVideoEngine?.play()
    }

    /**
     * 暂停
     */
    fun pause() {
        val videoEngine = mVideoEngine ?: return
        // 2: 播放暂停
        if (videoEngine.playbackState == 2) {
            return
        }

        videoEngine.pause()
    }

    /**
     * 静音
     */
    fun setMute(mute: Boolean) {
        mVideoEngine?.setIsMute(mute)
    }

    /**
     * 跳转到指定时间位置
     *
     * @param seconds 秒
     */
    fun seekTo(seconds: Int) {
        // With no engine, the target is stored and applied as the start time by the next play
        // instead of seeking now.
        val videoEngine = mVideoEngine ?: run {
            mSeekPosition = seconds
            return
        }
        videoEngine.seekTo(seconds * 1000) { status ->
            LogUtils.d(TAG, "seekTo: $status")
        }
    }

    /**
     * 释放播放引擎
     */
    fun release() {
        mIsPlaybackStarted = false
        mIsRenderStart = false

        // The release is asynchronous, and the reference is dropped right away so the next play
        // builds a fresh engine.
        mVideoEngine?.let { videoEngine ->
            if (!videoEngine.isReleased) {
                videoEngine.releaseAsync()
                mVideoEngine = null
            }
        }

        // Discards any pending seek so it does not carry over to the next build.
        mSeekPosition = 0
    }

    /**
     * 获取视频总时长（秒）
     */
    fun getDuration(): Int {
        // Converts milliseconds to seconds with truncation, for example 125400 becomes 125.
        // Negative values are returned unchanged, and with no engine the result is 0.
        val duration = mVideoEngine?.duration ?: 0
        return if (duration < 0) {
            duration
        } else {
            duration / 1000
        }
    }

    fun setSurface(surface: Surface) {
        LogUtils.d(TAG, "setSurface: $surface $mVideoEngine")
        // Stored so that an engine built later by play also receives this Surface.
        mSurface = surface
        mVideoEngine?.setSurface(surface)
    }

    /**
     * 设置视频播放速度
     *
     * @param speed Float
     */
    fun setSpeed(speed: Float) {
        // Ignored with no engine, and not stored for the next build.
        val videoEngine = mVideoEngine ?: return
        val p = PlaybackParams().apply {
            setSpeed(speed)
        }
        videoEngine.setPlaybackParams(p)
    }

    fun setVideoPlayerListener(listener: VideoPlayerListener) {
        mVideoPlayerListener = listener
    }

    /**
     * 缓冲进度更新时回调，转发当前播放进度
     *
     * @param vtcEngine      引擎实例
     * @param percent        缓冲进度
     */
    override fun onBufferingUpdate(vtcEngine: TTVideoEngine, percent: Int) {
        super.onBufferingUpdate(vtcEngine, percent)

        // Forwards the last whole-second playback time, not the buffering percent.
        engineListener.onProgressUpdate(mCurrentPlaybackTime)
    }

    /**
     * 视频播放完成时回调
     *
     * @param vtcEngine      引擎实例
     */
    override fun onCompletion(vtcEngine: TTVideoEngine?) {
        super.onCompletion(vtcEngine)
        LogUtils.d(TAG, "onCompletion")

        engineListener.onCompletion()
    }

    /**
     * 当前播放的时间会被回调
     *
     * @param vtcEngine      引擎实例
     * @param currentPlaybackTime  当前播放的视频时间
     */
    override fun onCurrentPlaybackTimeUpdate(vtcEngine: TTVideoEngine?, currentPlaybackTime: Int) {
        super.onCurrentPlaybackTimeUpdate(vtcEngine, currentPlaybackTime)
        // Reports only when the whole second changes. Example: updates at 12300 and 12900 ms both
        // give 12, so the second update is dropped.
        val currentTime = currentPlaybackTime / 1000
        if (currentTime == mCurrentPlaybackTime) {
            return
        }
        mCurrentPlaybackTime = currentTime
        engineListener.onProgressUpdate(currentTime)
    }

    /**
     * 播放过程中发生错误时，会回调
     *
     * @param engineError      播放出错时的错误信息
     */
    override fun onError(engineError: com.ss.ttvideoengine.utils.Error) {
        super.onError(engineError)
        LogUtils.e(TAG, "onError(code=" + engineError.code + ", desc=" + engineError.description + "}")

        engineListener.onError(engineError)
    }

    /**
     * 加载状态回调
     *
     * @param vtcEngine      引擎实例
     * @param loadState    加载状态
     * 0. 未知
     * 1. 播放器加载完成，可开始或恢复播放。
     * 2. 播放器发生卡顿，正在加载数据。
     * 3. 播放器加载数据报错。
     */
    override fun onLoadStateChanged(vtcEngine: TTVideoEngine, loadState: Int) {
        super.onLoadStateChanged(vtcEngine, loadState)

        when (loadState) {
            // Only state 2 starts buffering. States 1, 3 and 0 all end it, so a buffering
            // indicator is never left on after an error.
            2 -> {
                LogUtils.d(TAG, "onLoadStateChanged(播放器发生卡顿，正在加载数据)")

                engineListener.onBufferingUpdateStart()
            }
            1 -> {
                LogUtils.d(TAG, "onLoadStateChanged(播放器加载完成，可开始或恢复播放)")

                engineListener.onBufferingUpdateEnd()
            }
            3 -> {
                LogUtils.d(TAG, "onLoadStateChanged(播放器加载数据报错)")

                engineListener.onBufferingUpdateEnd()
            }
            0 -> {
                LogUtils.d(TAG, "onLoadStateChanged(未知)")

                engineListener.onBufferingUpdateEnd()
            }
        }

    }

    /**
     * @param vtcEngine       引擎实例
     * @param playbackState 播放状态
     * 0. 播放停止
     * 1. 播放中
     * 2. 播放暂停
     * 3. 播放报错
     */
    override fun onPlaybackStateChanged(vtcEngine: TTVideoEngine, playbackState: Int) {
        super.onPlaybackStateChanged(vtcEngine, playbackState)

        when (playbackState) {
            0 -> {
                LogUtils.d(TAG, "onPlaybackStateChanged(播放停止)")
            }
            1 -> {
                mIsPlaybackStarted = true
                // Reaching state 1 runs onPrepared if it has not run yet, so listeners still get
                // the duration and onPrepared.
                if (!mIsPrepared) onPrepared(vtcEngine)
                LogUtils.d(TAG, "onPlaybackStateChanged(播放中)")
            }
            2 -> {
                LogUtils.d(TAG, "onPlaybackStateChanged(播放暂停)")
            }
            3 -> {
                LogUtils.d(TAG, "onPlaybackStateChanged(播放报错)")
            }
        }

        // Stored before the listener is called, so isPlaying and isPaused already show the new
        // state inside that callback.
        mCurrentPlaybackState = playbackState
        engineListener.onPlaybackStateChanged(playbackState)
    }

    /**
     * prepare后的回调事件
     *
     * @param vtcEngine      引擎实例
     */
    override fun onPrepare(vtcEngine: TTVideoEngine?) {
        super.onPrepare(vtcEngine)

        mIsPreparedBeforePlay = false
        mIsHitCache = false

        engineListener.onPreparing()
    }

    /**
     * 准备完成回调
     *
     * @param videoEngine 播放器对象
     */
    override fun onPrepared(videoEngine: TTVideoEngine?) {
        super.onPrepared(videoEngine)

        mIsPrepared = true

        // Reads the duration from mVideoEngine rather than the parameter, and reports it in
        // seconds.
        mVideoEngine?.let { videoEngine ->
            val durationTimeMs = videoEngine.duration
            engineListener.onDurationUpdate(durationTimeMs / 1000)
        }

        engineListener.onPrepared()
    }

    /**
     * 视频开始渲染时回调
     * @param videoEngine 引擎对象
     */
    override fun onRenderStart(videoEngine: TTVideoEngine?) {
        super.onRenderStart(videoEngine)
        LogUtils.d(TAG, "onRenderStart")

        // isPlayingAndRendering becomes true only once both this and state 1 have been seen.
        mIsRenderStart = true

        engineListener.onPlaybackStarted()

    }

    /**
     * 引擎信息回调
     */
    override fun onVideoEngineInfos(infos: VideoEngineInfos?) {
        if (infos == null) return

        when (infos!!.getKey()) {
            "renderSeekComplete" -> {
                LogUtils.d(TAG, "Seek 操作后渲染完成回调")
            }
            "mdlcacheend" -> {
                // mdlcacheend|MDL缓存已完毕
            }
            "mdlhitcachesize" -> {
                // mdlhitcachesize|最近一次播放命中缓存大小
                val key = infos.getUsingMDLPlayTaskKey()
                val size = infos.getUsingMDLHitCacheSize()
                // Marks the playback as served from cache whenever the reported hit size is
                // positive.
                mIsHitCache = size > 0
                LogUtils.d(TAG, "onVideoEngineInfos(key=USING_MDL_HIT_CACHE_SIZE, taskKey=$key, cacheSize=$size)")
            }
        }
    }
}
