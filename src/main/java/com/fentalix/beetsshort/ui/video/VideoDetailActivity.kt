/*
 * Hosts the short-play SDK's detail player for the one drama passed in the intent. initData builds
 * a ShortPlayInfo from that drama plus its stored play position, follow state and unlocked index.
 * loadDetail then picks the start episode, and showPlayer attaches the SDK fragment. The page
 * listener reports playback back: it saves progress, updates the view model and shows the pause
 * overlay. For episodes past the unlocked index, it either plays an unlock ad or opens the loading
 * popup. The SDK's block listener is held until the view model emits playNext, which releases the
 * blocked episode.
 */
package com.fentalix.beetsshort.ui.video

import analytics.AnalyticsHub
import analytics.EventName
import analytics.ParamKey
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import com.drake.channel.receiveEvent
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.model.ShortPlayInfo
import com.fentalix.beetsshort.ui.base.BaseActivity
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig
import com.fentalix.beetsshort.util.sp.SessionCounter
import ui.binding.JoVideoDetailBinding
import event.AdCloseEvent
import event.PurchaseVideoCancel
import app.model.PurchaseVideoSuccess
import event.RefreshEpisodesEvent
import extension.debounceClick
import extensions.getExtra
import app.util.AppLogger
import helper.IdCodec
import helper.PlayerLifecycle
import toast.ToastHelper
import viewmodel.VideoFeedViewModel
import android.view.Gravity
import android.widget.FrameLayout
import app.popup.ResolutionPopup
import app.unlock.LoadingDialog
import app.unlock.ShortPlayCategoryDialog
import com.bytedance.sdk.shortplay.api.PSSDK
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.bytedance.sdk.shortplay.api.ShortPlayFragment
import com.bytedance.sdk.shortplay.api.VideoDetailFragment
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.fentalix.beetsshort.ads.AdShowHelper
import com.fentalix.beetsshort.ads.VideoPauseView
import com.fentalix.beetsshort.ui.video.control.ResolutionButton
import com.ss.ttvideoengine.model.VideoRef

class VideoDetailActivity : BaseActivity<JoVideoDetailBinding>() {
    /**
     * The drama comes from the SHORT_PLAY_ID extra. Without it, shortPlayId reads 0 and showPlayer
     * returns without attaching anything.
     */
    private val shortPlay: ShortPlay? by getExtra("SHORT_PLAY_ID", null)
    private val shortPlayId get() = shortPlay?.id ?: 0L

    // --- Views & Helpers ---
    private var handler: Handler? = null

    // --- Player ---
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            pauseOnHomepage()
        }
    }
    private val playerLifecycle = PlayerLifecycle(this)

    // --- Data & State ---
    private var playInfo: ShortPlayInfo? = null
    /**
     * True between onPause and onResume. While it is set, an SDK pause shows no overlay, so
     * leaving the screen does not leave the overlay behind.
     */
    private var activityPaused = false
    /**
     * Index from the last PurchaseVideoSuccess event. While it is 0, showAdIfNeed always takes the
     * popup path.
     */
    private var playedIndex = 0

    // --- Intent Params ---
    private val openSource: String by getExtra("open_Source", "")
    /**
     * Read from the extra keyed null, with default 0. When it is above 0, loadDetail starts at the
     * episode after it.
     */
    private val playNextIndex: Int by getExtra(null, 0)
    private var lastIndex = -1
    /**
     * Set when this screen pauses the player itself, from the list button or back press. It is
     * cleared when playback resumes or an unlock succeeds. While it is set, the viewer-pause
     * overlay is not shown.
     */
    private var videoPaused = false

    override fun onDestroy() {
        // Drops pending posts so none runs against the destroyed activity.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        activityPaused = true
    }

    override fun onResume() {
        super.onResume()
        activityPaused = false
    }

    override fun onStart() {
        super.onStart()
        playerLifecycle.onStart()
    }

    override fun onStop() {
        super.onStop()
        playerLifecycle.onStop()
    }

    val viewModel: VideoFeedViewModel by viewModels()

    override fun createBinding(): JoVideoDetailBinding {
        return JoVideoDetailBinding.inflate(layoutInflater)
    }

    override fun initData() {
        // Episode index and unlocked index come from MVVideoConfig, keyed by the drama id. liked
        // is 1 when the id, as a string, is in the follow list.
        playInfo = shortPlay?.let { ShortPlayInfo(it.title, it.desc, it.id, it.coverImage, episodeIndex = MVVideoConfig.getCurrentPlayIndex(it.id),
            episodeCount = it.total, liked = if (MVVideoConfig.followUrlList.contains(it.id.toString())) 1 else 0, freeIndex = MVVideoConfig.getFreeEpIndex(it.id)) }
        AnalyticsHub.track(EventName.DRAMA_DETAIL_SHOW) {
            putString(ParamKey.SHOW, "drama_detail_page")
            putString(ParamKey.SOURCE, openSource)
            putLong(ParamKey.ID, shortPlayId)
        }
        loadDetail()
    }

    override fun initObservers() {
        viewModel.likeState.observe(this) { isLiked -> binding.btnLikeIt.isSelected = isLiked }
        viewModel.playingIndex.observe(this) {
            handler?.postDelayed({ }, 200L)
        }
        receiveEvent<RefreshEpisodesEvent> {
            playInfo?.let { info ->
                viewModel.loadEpisodes(
                    this@VideoDetailActivity,
                    IdCodec.encode(info.getShortPlayId()),
                    info.getName(),
                    info.getTotal() + 1,
                    info.getCover(),
                    1
                )
            }
        }
        // Type 1 is the auto-unlock path. It also asks the view model for the next episode. When
        // both auto-unlock switches are on, it shows the toast announcing that the next episode
        // will unlock automatically.
        receiveEvent<PurchaseVideoSuccess> { event ->
            playInfo?.setPlayed(event.index)
            if (event.type == 1) {
                viewModel.getPlayNext()
            }
            if (MVVideoConfig.isAutoUnlockEp && SessionCounter.isAutoUnlockShortPlay()) {
                if (event.type == 1) {
                    ToastHelper.show(getString(R.string.unlock_successfully_next_auto_unlock))
                } else {
                    ToastHelper.show(getString(R.string.unlocked_successfully))
                }
            } else {
                ToastHelper.show(getString(R.string.unlocked_successfully))
            }
            // Once this is non-zero, later blocked episodes may go straight to the unlock ad in
            // showAdIfNeed.
            playedIndex = event.index
            videoPaused = false
        }
        receiveEvent<AdCloseEvent> {
        }
        receiveEvent<PurchaseVideoCancel> {
        }
        viewModel.unlockIndex.observe(this) { this.playInfo?.setIndex(it) }
        // Calls the held SDK block listener once so the blocked episode can play. Clearing it
        // keeps a later emission from calling it again.
        viewModel.playNext.observe(this) { blockListener?.onShortPlayUnlocked(); blockListener = null }
    }

    override fun initViews() {
        // Keeps the window's content out of screenshots and screen recordings, as the Android flag
        // does.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        onBackPressedDispatcher.addCallback(backPressedCallback)
        handler = Handler(Looper.getMainLooper())
        binding.stateLayout.onError {
            // The error page's retry reruns the whole loadDetail.
            findViewById<View>(R.id.tvError).setOnClickListener { loadDetail() }
        }
        binding.btnLikeIt.debounceClick { playInfo?.let { viewModel.like(it) } }
        binding.btnList.debounceClick { playInfo?.let { pausePlayer(); showEpisodeList() } }
        binding.btnHaha.visibility = View.GONE
        binding.btnHaha.setOnClickListener { playInfo?.let { pausePlayer() } }
    }

    fun releasePlayer() {
    }

    fun logResume() {
        playInfo?.apply {
            AppLogger.log("resumeVideo=${getEpisode()}")
        }
    }

    /**
     * Back press: pauses playback.
     */
    private fun pauseOnHomepage() {
        openSource == "homepage"
        videoPaused = true
        pausePlayer()
        playNextIndex
        finish()
    }

    /**
     * Shows loading, picks the episode to start from and then shows the content.
     */
    private fun loadDetail() {
        binding.stateLayout.showLoading()
        playInfo!!.apply {
            setShortPlayId(this@VideoDetailActivity.shortPlayId)
            viewModel.likeState.value = getType() == 1
            // Uses the saved episode, or 1 if none is saved. A playNextIndex above 0 overrides it
            // with the following episode, and the result is capped at the total. For example,
            // saved 4, playNextIndex 6 and total 5 give 7, capped to 5.
            var episode = if (getEpisode() > 0) getEpisode() else 1
            if (playNextIndex > 0) {
                episode = playNextIndex + 1
            }
            if (episode > getTotal()) {
                episode = getTotal()
            }
            binding.stateLayout.showContent()
            // The chosen episode is stored before bindPlayInfo so the view model sees the same
            // start point the player gets.
            setEpisode(episode)
            viewModel.bindPlayInfo(this)
            showPlayer(episode)
        }
    }

    private fun pausePlayer() {
        AppLogger.log("pauseVideo")
        videoPaused = true
        // Does nothing before showPlayer has attached a player.
        player?.pausePlay()
    }

    private var player: ShortPlayFragment? = null
    private var blockListener: PSSDK.ShortPlayBlockResultListener? = null
    private var episodeDialog: ShortPlayCategoryDialog? = null
    private var resolutionInfo: PSSDK.VideoPlayInfo? = null
    private var resolutionButton: ResolutionButton? = null

    /** Attaches the SDK's player (VideoDetailFragment for the app server's own dramas) from [episode] on. */
    private fun showPlayer(episode: Int) {
        val play = shortPlay ?: return
        val config = PSSDK.DetailPageConfig.Builder().startPlayIndex(episode).enableAutoPlayNext(true).build()
        // ShortVideo dramas with source 1 use VideoDetailFragment, and all others use the SDK's
        // own detail fragment. If either returns null, the error page is shown.
        val fragment = (if (play is ShortVideo && play.source == 1) VideoDetailFragment.createDetailFragment(play, config, pageListener)
            else PSSDK.createDetailFragment(play, config, pageListener)) ?: return binding.stateLayout.showError()
        player = fragment
        // commitNow attaches the fragment synchronously, so player is usable for startPlay and
        // startPlayIndex as soon as this returns.
        supportFragmentManager.beginTransaction().replace(R.id.containerFg, fragment).commitNow()
    }

    private fun showEpisodeList() {
        val play = shortPlay ?: return
        // The sheet opens at the current episode, or at 1 if there is no play info.
        episodeDialog = ShortPlayCategoryDialog().also { it.showForShortPlay(supportFragmentManager, play, playInfo?.getEpisode() ?: 1, "episodes") }
    }

    fun startPlayIndex2(index: Int) {
        player?.startPlayIndex(index)
    }

    fun startPlay() {
        player?.startPlay()
    }

    fun clearEpisodeListDialog() {
        episodeDialog = null
    }

    fun onPlayerReady() {
        videoPaused = false
    }

    private fun showResolutions(button: ResolutionButton) {
        // No popup appears until onVideoInfoFetched has supplied the resolution info.
        val info = resolutionInfo ?: return
        ResolutionPopup(this, info) {
            player?.setResolution(it)
            // The label follows the newly chosen resolution.
            button.setText(it.toString(VideoRef.TYPE_VIDEO))
        }.showPopupWindow()
    }

    private val pageListener = object : PSSDK.ShortPlayDetailPageListener {
        override fun onShortPlayPlayed(shortPlay: ShortPlay, index: Int) {
            AppLogger.logShortVideo("onShortPlayPlayed(index=$index, videoId=${shortPlay.id})")
            if (shortPlay is ShortVideo) MVVideoConfig.saveVideoData(shortPlay)
            MVVideoConfig.addPlayUrl(shortPlay.id.toString())
            // Stored as the resume point, so the next open of this drama starts from this episode
            // in initData.
            MVVideoConfig.setCurrentPlayIndex(shortPlay.id, index)
            playInfo?.setEpisode(index)
            viewModel.playingIndex.value = index
            viewModel.onSwitchEpisode(this@VideoDetailActivity, index)
        }

        override fun onVideoInfoFetched(shortPlay: ShortPlay, index: Int, info: PSSDK.VideoPlayInfo) {
            resolutionInfo = info
            resolutionButton?.setText(info.currentResolution.toString(VideoRef.TYPE_VIDEO))
        }

        // The pause overlay shows when the viewer pauses the player, not when the screen does.
        override fun onVideoPlayStateChanged(shortPlay: ShortPlay, index: Int, state: Int) {
            if (state == 2 && !activityPaused && !videoPaused) {
                VideoPauseView.show(this@VideoDetailActivity) { player?.startPlay() }
            } else if (state == 1) {
                // Playing again clears the self-pause flag, so a later pause by the viewer shows
                // the overlay.
                videoPaused = false
                VideoPauseView.remove(this@VideoDetailActivity)
            }
        }

        // Episodes above the stored unlocked index are blocked. For example, unlocked index 3
        // blocks 4 and up, and unlocked index 0 blocks every episode from 1.
        override fun isNeedBlock(shortPlay: ShortPlay, index: Int) = index > MVVideoConfig.getFreeEpIndex(shortPlay.id)

        // After a first unlock, auto-unlock shows the highest-revenue ad at once; otherwise the unlock popup offers it.
        override fun showAdIfNeed(shortPlay: ShortPlay, index: Int, listener: PSSDK.ShortPlayBlockResultListener) {
            // Held until the view model emits playNext, which calls it once and clears it.
            blockListener = listener
            val activity = this@VideoDetailActivity
            // The popup path is taken when no purchase has succeeded on this screen yet, or when
            // either auto-unlock switch is off.
            if (playedIndex == 0 || !MVVideoConfig.isAutoUnlockEp || !SessionCounter.isAutoUnlockShortPlay()) {
                LoadingDialog(activity, shortPlay.id).showPopupWindow()
                return
            }
            AdShowHelper.showDetailAdUnlock(activity, object : AdShowHelper.AdEventListener() {
                // Unlocks with channel "app" for source-1 ShortVideo dramas and "pangle"
                // otherwise, with type 1. The resulting purchase event then requests the next
                // episode.
                override fun onAdRewarded() = viewModel.unlockShortPlay(activity, if (shortPlay is ShortVideo && shortPlay.source == 1) "app" else "pangle", shortPlay.title, index, shortPlay.id, 1)
                // If no ad is ready, it falls back to the same loading popup.
                override fun onAdNotReady() = LoadingDialog(activity, shortPlay.id).showPopupWindow()
            })
        }

        override fun onObtainPlayerControlViews(): List<View> {
            val button = ResolutionButton(this@VideoDetailActivity)
            button.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END)
            button.setOnClickListener { showResolutions(button) }
            // Stored so onVideoInfoFetched can set its text once resolution info arrives.
            resolutionButton = button
            return listOf(button)
        }

        override fun onVideoPlayCompleted(shortPlay: ShortPlay, index: Int) {}
        override fun onProgressChange(shortPlay: ShortPlay, index: Int, current: Int, duration: Int) {}
        override fun onItemSelected(position: Int, type: PSSDK.ShortPlayDetailPageListener.ItemType, drawAdPosition: Int) {}
        override fun onPlayFailed(info: PSSDK.ErrorInfo) = false
        override fun onEnterImmersiveMode() {}
        override fun onExitImmersiveMode() {}
    }
}
