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
import com.fentalix.beetsshort.util.sp.AdLimitSp
import com.fentalix.beetsshort.util.sp.AutoUnlockSp
import com.fentalix.beetsshort.util.sp.SessionCounter
import ui.binding.JoVideoDetailBinding
import event.AdCloseEvent
import event.PurchaseVideoCancel
import app.model.PurchaseVideoSuccess
import event.RefreshEpisodesEvent
import extensions.debounceClick
import extensions.getExtra
import helper.AppLogger
import helper.IdCodec
import helper.PlayerLifecycle
import toast.ToastHelper
import viewmodel.VideoFeedViewModel

class VideoJOWODetailActivity : BaseActivity<JoVideoDetailBinding>() {
    private val shortPlayId: Long by getExtra("SHORT_PLAY_ID", 0L)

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
    private var activityPaused = false
    private var playedIndex = 0

    // --- Intent Params ---
    private val openSource: String by getExtra("open_Source", "")
    private val playNextIndex: Int by getExtra(null, 0)
    private var lastIndex = -1
    private var videoPaused = false

    override fun onDestroy() {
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
                    this@VideoJOWODetailActivity,
                    IdCodec.encode(info.getShortPlayId()),
                    info.getName(),
                    info.getTotal() + 1,
                    info.getCover(),
                    1
                )
            }
        }
        receiveEvent<PurchaseVideoSuccess> { event ->
            playInfo?.setPlayed(event.index)
            if (event.type == 1) {
                viewModel.getPlayNext()
            }
            if (SessionCounter.isRequestAd() && AutoUnlockSp.isEnabled()) {
                if (SessionCounter.getUnlockCount() < AdLimitSp.getUnlockLimit() * 2) {
                    ToastHelper.show(getString(R.string.unlock_successfully_next_auto_unlock))
                } else {
                    ToastHelper.show(getString(R.string.unlocked_successfully))
                }
            } else {
                ToastHelper.show(getString(R.string.unlocked_successfully))
            }
            playedIndex = event.index
            videoPaused = false
        }
        receiveEvent<AdCloseEvent> {
            throw NullPointerException()
        }
        receiveEvent<PurchaseVideoCancel> {
            if (playInfo != null) {
                throw NullPointerException()
            }
        }
        viewModel.unlockIndex.observe(this) { this.playInfo?.setIndex(it) }
    }

    override fun initViews() {
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        onBackPressedDispatcher.addCallback(backPressedCallback)
        handler = Handler(Looper.getMainLooper())
        binding.stateLayout.onError {
            findViewById<View>(R.id.tvError).setOnClickListener { loadDetail() }
        }
        binding.btnLikeIt.debounceClick { playInfo?.let { viewModel.like(it) } }
        binding.btnList.debounceClick { playInfo?.let { pausePlayer() } }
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
    }

    /**
     * Shows loading, picks the episode to start from and then shows the content.
     */
    private fun loadDetail() {
        binding.stateLayout.showLoading()
        playInfo!!.apply {
            setShortPlayId(this@VideoJOWODetailActivity.shortPlayId)
            viewModel.likeState.value = getType() == 1
            var episode = if (getEpisode() > 0) getEpisode() else 1
            if (playNextIndex > 0) {
                episode = playNextIndex + 1
            }
            if (episode > getTotal()) {
                episode = getTotal()
            }
            binding.stateLayout.showContent()
            setEpisode(episode)
        }
    }

    private fun pausePlayer() {
        AppLogger.log("pauseVideo")
        videoPaused = true
    }

}
