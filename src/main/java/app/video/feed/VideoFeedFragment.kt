/*
 * Shows a vertical, page-by-page feed of short videos and inserts native ad pages between them.
 * When the view model publishes a non-empty feed list, a FeedPagerAdapter is built over a mutable
 * list of video items. Each page gets a player fragment from the PSSDK, or a fallback error
 * fragment. A page-change callback waits until scrolling settles, then runs the ad steps:
 * preloadAd records the next ad slot ahead, and updateAdPosition inserts an ad page after nearby
 * videos whose index is listed in nativeAdPositions, provided a native ad is ready. The fragment's
 * two sets and one map, together with the adapter's list, are the state these steps read and
 * change.
 */
package app.video.feed

import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.bytedance.sdk.shortplay.api.PSSDK
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.bytedance.sdk.shortplay.api.ShortPlayFragment
import com.bytedance.sdk.shortplay.api.VideoDetailFragment
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.drake.channel.receiveEvent
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ads.AdShowHelper
import com.fentalix.beetsshort.ui.video.control.AllEpisodeButton
import com.fentalix.beetsshort.ui.video.control.FavoritesButton
import com.fentalix.beetsshort.ui.video.control.ShortDescView
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig
import com.fentalix.beetsshort.util.sp.SessionCounter
import com.fentalix.beetsshort.util.sp.SpManager

import analytics.AnalyticsHub
import analytics.EventName
import analytics.ParamKey

import app.ads.report.AdFormat
import app.ads.report.AdTracker
import app.model.FeedAdData
import app.model.FeedAdItem
import app.model.FeedVideoData
import app.tellato.DramaHomeViewModel
import app.util.AppLogger
import app.util.SdkTypeMapper
import app.ext.IntentHelper
import drama.video.BaseFragment
import ui.binding.PagerLayoutBinding

class VideoFeedFragment : BaseFragment<PagerLayoutBinding>(R.layout.fragment_video) {
    /**
     * Indices of videos in the original feed order after which an ad page may go.
     * initNativeAdPositions fills it, and an index is removed once an ad is inserted for it, so
     * the same slot is not used again unless a later feed list adds it back.
     */
    private val nativeAdPositions = HashSet<Int>()
    /**
     * Ad slots that preloadAd has already recorded; preloadAd skips them and moves on to the next
     * slot ahead.
     */
    private val preloadedPositions = HashSet<Int>()
    /**
     * Ad items keyed by their insert position. Reusing the same FeedAdData for a position keeps
     * its item id, which is that position, the same across inserts.
     */
    private val adFeedItems = HashMap<Int, FeedAdData>()
    /**
     * Stays null until the first non-empty feed list arrives, so the page callbacks reach it
     * through null-safe calls.
     */
    private var adapter: FeedPagerAdapter? = null

    private val viewModel: DramaHomeViewModel by activityViewModels()


    override fun createBinding(view: View): PagerLayoutBinding {
        return PagerLayoutBinding.bind(view)
    }



    override fun initListeners() {

    }

    override fun initViews() {
        // The retry button lives in the error view, so its listener is bound when that state is
        // shown.
        binding.stateLayout.onError {
            findViewById<View>(R.id.tvError).setOnClickListener {
                binding.stateLayout.showLoading()
                // No feed group saved yet (a first start whose config request failed): ask for the config again
                if (SpManager.getString("drama_feed").isBlank()) viewModel.requestConfig() else viewModel.loadFeedDramas()
            }
        }
        binding.viewPager.also { pager ->
            pager.offscreenPageLimit = 1
            // ViewPager2 holds its RecyclerView as its first child; the cast reaches it so its
            // caching can be tuned.
            val recyclerView = pager.getChildAt(0) as RecyclerView
            // With no view cache and no pooled views of type 0, pages that scroll away are kept
            // neither in the cache nor in the recycled pool.
            recyclerView.setItemViewCacheSize(0)
            recyclerView.recycledViewPool.setMaxRecycledViews(0, 0)
            recyclerView.isNestedScrollingEnabled = false
            recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
            pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Latest scroll state; onPageSelected reads it to skip pages chosen mid-swipe.
                private var scrollState = ViewPager2.SCROLL_STATE_IDLE
                // Last page handed to onPageChangeFrom. Starting at -1 makes the first settled
                // page count as a change, so onPageChangeFrom(0, -1) runs once the pager first
                // settles on page 0.
                private var lastPosition = -1
                // Covers pages selected during a swipe: when the drag or fling settles to idle,
                // the page it landed on is handled here, and only once, because lastPosition is
                // then updated.
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    scrollState = state
                    val currentPosition = binding.viewPager.currentItem

                    // 滑动结束，且当前页与上次处理的页不同
                    if (scrollState == ViewPager2.SCROLL_STATE_IDLE && lastPosition != currentPosition) {
                        onPageChangeFrom(currentPosition, lastPosition)
                        lastPosition = currentPosition
                    }
                }

                // Handles selections that arrive while the pager is already idle. Either callback
                // may handle a page, and the lastPosition check stops the other from handling it a
                // second time.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // 滑动中不处理onPageSelected回调，等滑动停止后再处理
                    if (scrollState == ViewPager2.SCROLL_STATE_IDLE && lastPosition != position) {
                        onPageChangeFrom(position, lastPosition)
                        lastPosition = position
                    }
                }
            })
        }
        // Loading stays shown until the view model reports data or a load state.
        binding.stateLayout.showLoading()
    }

    override fun initData() {
        // A true value here shows the error view and false shows content, as onLoadStateChanged
        // decides.
        viewModel.getFeedRefreshingLive().observe(viewLifecycleOwner, { isRefreshing ->
            onLoadStateChanged(isRefreshing)
        })

        // Each non-empty list replaces the adapter with a new one over freshly wrapped video
        // items; an empty or null list shows the empty state instead.
        viewModel.getFeedDataLive().observe(viewLifecycleOwner, { data ->
            LogUtils.dTag(TAG, "load feed data list success!")
            if (!data.isNullOrEmpty()) {
                binding.stateLayout.showContent()
                // Adds the ad slots for this list size; the HashSet ignores slots already present
                // from an earlier list.
                initNativeAdPositions(data.size)
                AppLogger.logShortVideo(nativeAdPositions.toString())

                // 真实页面数据
                val feedList: MutableList<FeedAdItem> = data.map { FeedVideoData(it) }.toMutableList()

                // The lambda builds each video page, so index is the page position at the time its
                // fragment is created.
                adapter = FeedPagerAdapter(
                    childFragmentManager, lifecycle, feedList
                ) { index, video ->
                    createFeedFragment(index, video)
                }

                binding.viewPager.adapter = adapter
            } else {
                binding.stateLayout.showEmpty()
            }

        })

        // Any String event received on the channel reloads the feed; the payload itself is not
        // read.
        receiveEvent<String> {
            viewModel.loadFeedDramas()
        }
    }


    /**
     * True shows the error view and false shows content; the retry button in the error view
     * switches back to loading.
     */
    private fun onLoadStateChanged(isRefreshing: Boolean) {
        LogUtils.dTag(TAG, "数据获取失败：$isRefreshing")
        if (isRefreshing) {
            binding.stateLayout.showError()
        } else {
            binding.stateLayout.showContent()
        }
    }


    /**
     * Falls back to VideoErrorFragment when no player fragment is produced, and reports that as a
     * failed play of episode 1 at this page index.
     */
    private fun createFeedFragment(index: Int, videoInfo: ShortVideo): Fragment {
        return createVideoFragment(index, videoInfo) ?: run {
            AnalyticsHub.track(EventName.DRAMA_PLAY) {
                putEventLong(ParamKey.ID, videoInfo.id)
                putEventInt(ParamKey.EP, 1)
                putEventString(ParamKey.SOURCE, "shorts_tab")
                putEventString(ParamKey.SDK_TYPE, SdkTypeMapper.toSourceName(videoInfo.source))
                putEventString(ParamKey.NAME, videoInfo.title)
                putEventInt(ParamKey.INDEX, index)
                putEventString(
                    ParamKey.STATUS, "FAILURE".lowercase()
                )
                putEventString(
                    ParamKey.MESSAGE, "language=" + PSSDK.getContentLanguages() + ", " +
                            "play video has error: fragment is null"
                )
            }
            VideoErrorFragment()
        }
    }


    /**
     * Builds one single-item player page with auto-play of the next episode turned off, so
     * onVideoPlayCompleted hands off to the detail screen instead. A single listener object serves
     * every callback of this page and captures index and video.
     */
    private fun createVideoFragment(index: Int, video: ShortVideo): ShortPlayFragment? {
        // startPlayIndex(1) and playSingleItem(true) keep the page on one item; the close button
        // and title are hidden and the progress bar sits at the bottom edge.
        val detailPageConfig = PSSDK.DetailPageConfig.Builder()
            .hideLeftTopCloseAndTitle(true, null)
            .displayTextVisibility(2, false)
            .displayTextVisibility(3, false)
            .progressBarMarginToBottom(0).displayBottomExtraView(false).startPlayIndex(1)
            .playSingleItem(true).displayProgressBar(true).enableAutoPlayNext(false).build()

        val detailCallback = object : PSSDK.ShortPlayDetailPageListener {
            override fun showAdIfNeed(
                shortPlay: ShortPlay, index: Int, blockResultListener: PSSDK.ShortPlayBlockResultListener
            ) {

            }

            override fun onEnterImmersiveMode() {}

            override fun onExitImmersiveMode() {}

            override fun onItemSelected(
                position: Int,
                itemType: PSSDK.ShortPlayDetailPageListener.ItemType,
                selectedIndex: Int
            ) {
            }

            // Logs a failure only when the pager's current page holds a video item. The logged id
            // and index come from the video this listener was built for, not from the current
            // page.
            override fun onPlayFailed(errorInfo: PSSDK.ErrorInfo): Boolean {
                adapter?.run {
                    getFeedItem(binding.viewPager.currentItem)?.let {
                        if (it is FeedVideoData) {
                            AnalyticsHub.track(EventName.DRAMA_PLAY) {
                                putEventLong(ParamKey.ID, video.id)
                                putEventInt(ParamKey.EP, 1)
                                putEventString(ParamKey.SOURCE, "shorts_tab")
                                putEventString(ParamKey.SDK_TYPE, SdkTypeMapper.toSourceName(video.source))
                                putEventString(ParamKey.NAME, video.title)
                                putEventInt(ParamKey.INDEX, index)
                                putEventString(
                                    ParamKey.STATUS, "FAILURE".lowercase()
                                )
                                putEventString(
                                    ParamKey.MESSAGE,
                                    "language=" + PSSDK.getContentLanguages() + ", " +
                                            "play video has error: ${errorInfo.code}_${errorInfo.msg}"
                                )
                            }
                            AnalyticsHub.track(EventName.ERROR_CODE) {
                                putEventLong(ParamKey.ID, video.id)
                                putEventString(ParamKey.SOURCE, "shorts_tab")
                                putEventInt(ParamKey.CODE, errorInfo.code)
                                putEventString(ParamKey.MESSAGE, errorInfo.msg)
                            }
                        }
                    }
                }
                // 10011：当前地区不可用，弹吐司提示
                return if (errorInfo.code == PSSDK.ErrorInfo.ERROR_CODE_CURRENT_COUNTRY_NOT_SUPPORT) {
                    ToastUtils.showShort(R.string.not_available_country_tips)
                    true
                } else {
                    false
                }
            }

            // Gives the player three overlay views, in order: the favorites button, the episode
            // list button and a full-size description view. Once the activity is gone it returns
            // an empty list without building any views.
            override fun onObtainPlayerControlViews(): List<View> {
                val list = ArrayList<View>()
                if (isActivityGone()) {
                    return list
                }
                val collectBtn = FavoritesButton(requireContext())
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
                ).run {
                    gravity = Gravity.BOTTOM or Gravity.END
                    marginEnd = SizeUtils.dp2px(22f)
                    // Favorites sits 220dp up and the list button 150dp up, both 22dp from the end
                    // edge, so the favorites button stacks above the list button.
                    bottomMargin = SizeUtils.dp2px(220f)
                    collectBtn.layoutParams = this
                }
                collectBtn.setIconAndLabel(R.drawable.selector_collect, R.string.add_str)
                list.add(collectBtn)

                // Measures the two labels with a 14dp default-typeface paint so the buttons can be
                // lined up; the dp conversion uses the system display metrics.
                val paint = Paint()
                //文本大小，dp单位
                val textSize = 14f
                paint.textSize = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, textSize, Resources.getSystem().displayMetrics
                )
                paint.typeface = Typeface.DEFAULT

                val addStrWidth = paint.measureText(getString(R.string.add_str))
                val listWidth = paint.measureText(getString(R.string.list))
                // Positive when the favorites label is wider. For example, labels measuring 60.0px
                // and 38.4px give 21.6, which toInt makes 21, and integer halving adds 10px to the
                // list button's end margin.
                val diffWidth = addStrWidth - listWidth

                val listBtn = AllEpisodeButton(requireContext())
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
                ).run {
                    gravity = Gravity.BOTTOM or Gravity.END
                    // 按两段文字宽度差的一半右移，使两个按钮居中对齐
                    marginEnd = SizeUtils.dp2px(22f) + diffWidth.toInt() / 2
                    bottomMargin = SizeUtils.dp2px(150f)
                    listBtn.layoutParams = this
                }
                listBtn.setIconAndLabel(R.drawable.ic_list, R.string.list)
                list.add(listBtn)
                // Opens the detail screen with its episode list shown; a null shortPlay does
                // nothing.
                listBtn.setDetailClickListener { _, shortPlay ->
                    if (shortPlay != null) {
                        AnalyticsHub.track(EventName.SHORTS_TAB_ACTION) {
                            putEventString(ParamKey.ACTION, "click_choose")
                        }
                        AppLogger.logShortVideo("id=${shortPlay.id}_sdkType=pangle")
                        IntentHelper.openVideoDetail(
                            this@VideoFeedFragment,
                            "open_Source" to "shorts_tab",
                            "SHORT_PLAY_ID" to shortPlay,
                            "openVideoList" to true
                        )
                    }
                }

                val view = ShortDescView(requireContext())
                view.layoutParams =
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                list.add(view)
                // Passes this page's position to the description view.
                view.setPlayPosition(index)
                view.setDetailClickListener { _, _shortPlay ->
                    val shortPlay = _shortPlay as? ShortVideo
                    if (shortPlay != null) {
                        AnalyticsHub.track(EventName.SHORTS_TAB_ACTION) {
                            putEventString(ParamKey.ACTION, "click_full_ep")
                        }
                        AppLogger.logShortVideo("id=${shortPlay.id}_sdkType=pangle")
                        IntentHelper.openVideoDetail(
                            this@VideoFeedFragment,
                            "open_Source" to "shorts_tab",
                            "SHORT_PLAY_ID" to shortPlay,
                            "openVideoList" to true
                        )
                    }
                }

                return list
            }

            override fun onProgressChange(
                shortPlay: ShortPlay, index: Int, progress: Int, duration: Int
            ) {
            }

            // Reports a successful play. EP is the episode index given by the player, while INDEX
            // is the pager's current page at call time. Name and SDK type come from the captured
            // video.
            override fun onShortPlayPlayed(shortPlay: ShortPlay, index: Int) {
                LogUtils.dTag(
                    TAG,
                    "onShortPlayPlayed(index=" + index + ", videoId=" + shortPlay.id + ", videoTitle=" + shortPlay.title + ")"
                )
                AppLogger.logShortVideo(
                    "onShortPlayPlayed(index=" + index + ", videoId=" + shortPlay.id +
                            ", videoTitle=" + shortPlay.title + ")"
                )

                AnalyticsHub.track(EventName.DRAMA_PLAY) {
                    putEventLong(ParamKey.ID, shortPlay.id)
                    putEventInt(ParamKey.EP, index)
                    putEventString(ParamKey.SOURCE, "shorts_tab")
                    putEventString(ParamKey.NAME, video.title)
                    putEventString(ParamKey.SDK_TYPE, SdkTypeMapper.toSourceName(video.source))
                    putEventInt(ParamKey.INDEX, binding.viewPager.currentItem)
                    putEventString(
                        ParamKey.STATUS, "SUCCESS".lowercase()
                    )
                }

            }

            override fun onVideoInfoFetched(
                shortPlay: ShortPlay, index: Int, videoPlayInfo: PSSDK.VideoPlayInfo
            ) {
                AppLogger.logShortVideo(
                    "onVideoInfoFetched(index=" + index + ", videoId=" + shortPlay.id +
                            ", videoTitle=" + shortPlay.title + ")"
                )
                // Sets the guide flag on every fetch, but saves the video data only the first time
                // an id is seen.
                SessionCounter.setShowWatchFullEpGuide(true)
                if (shortPlay is ShortVideo && MVVideoConfig.getVideoData(shortPlay.id) == null) {
                    MVVideoConfig.saveVideoData(shortPlay)
                }
            }

            // Ends playback on the feed page. For ShortVideo items it stores index + 1 as the
            // current play index for this id, sends an end event, and opens the detail screen
            // without its list, passing index as playNextIndex. Other item types are ignored.
            override fun onVideoPlayCompleted(shortPlay: ShortPlay, index: Int) {
                if (shortPlay is ShortVideo) {
                    AppLogger.logShortVideo(
                        "onVideoPlayCompleted(index=" + index + ", videoId=" + shortPlay.id +
                                ", videoTitle=" + shortPlay.title + ")"
                    )
                    MVVideoConfig.setCurrentPlayIndex(shortPlay.id, index + 1)
                    AnalyticsHub.track(EventName.DRAMA_PLAY_END) {
                        putEventLong(ParamKey.ID, shortPlay.id)
                        putEventInt(ParamKey.EP, index)
                        putEventString(ParamKey.SOURCE, "shorts_tab")
                        putEventString(ParamKey.NAME, shortPlay.title)
                        putEventString(ParamKey.SDK_TYPE, SdkTypeMapper.toSourceName(video.source))
                    }
                    IntentHelper.openVideoDetail(
                        this@VideoFeedFragment,
                        "open_Source" to "shorts_tab",
                        "SHORT_PLAY_ID" to shortPlay,
                        "openVideoList" to false,
                        "playNextIndex" to index
                    )
                }
            }

            override fun onVideoPlayStateChanged(shortPlay: ShortPlay, index: Int, state: Int) {
                // States other than 1 and 2 are not logged.
                when (state) {
                    1 -> {
                        AppLogger.logShortVideo("onVideoPlayStateChanged: PLAYBACK_STATE_PLAY")
                    }

                    2 -> {
                        AppLogger.logShortVideo("onVideoPlayStateChanged: PLAYBACK_STATE_PAUSE")
                    }

                    else -> {}
                }
            }

            // Never blocks: it logs each item and returns false.
            override fun isNeedBlock(shortPlay: ShortPlay, index: Int): Boolean {
                AppLogger.logShortVideo(
                    "isNeedBlock(index=" + index + ", videoId=" + shortPlay.id +
                            ", videoTitle=" + shortPlay.title + ")"
                )
                return false
            }
        }

        // A source of 1 goes to VideoDetailFragment and any other source goes to PSSDK. The result
        // is nullable here, and createFeedFragment replaces null with an error page.
        return if (video.source == 1) {
            VideoDetailFragment.createDetailFragment(
                video, detailPageConfig, detailCallback
            )
        } else {
            PSSDK.createDetailFragment(video, detailPageConfig, detailCallback)
        }
    }

    override fun onFirstResume() {
        // The retry path calls the same method when no feed group is saved yet.
        viewModel.requestConfig()
    }



    /**
     * Inserts an ad page at insertPosition when a native ad is ready, and reports whether it did.
     * On success the slot index is removed from nativeAdPositions, and an existing FeedAdData for
     * that position is reused. When no ad is ready, a not-ready scene event is tracked only if the
     * ad would have landed on the page now shown.
     */
    private fun tryInsertAd(
        adapter: FeedPagerAdapter, currentPosition: Int, insertPosition: Int, index: Int
    ): Boolean {
        AppLogger.logShortVideo(
            "尝试插入广告, currentPosition:" + currentPosition +
                    " insertPosition:" + insertPosition + " index:" + index
        )
        return if (AdShowHelper.isNativeAdReady()) {
            AppLogger.logShortVideo(
                "native 广告已就绪, 移除广告位置: " +
                        "$index, 广告插入位置为：$insertPosition"
            )
            nativeAdPositions.remove(index)
            val adData = adFeedItems[insertPosition] ?: run {
                val newAdData = FeedAdData(insertPosition)
                adFeedItems[insertPosition] = newAdData
                newAdData
            }
            adapter.addItem(insertPosition, adData)
            true
        } else {
            if (currentPosition == insertPosition) {
                AppLogger.logShortVideo("发送 native 广告未就绪事件")
                AdTracker.trackSceneReach(
                    AdFormat.Native, "shorts_tab", "not_show_not_ready"
                )
            }
            AppLogger.logShortVideo("native 广告未就绪")
            false
        }
    }

    /**
     * 页面切换后：预加载广告，并尝试在当前页附近插入广告
     */
    private fun onPageChangeFrom(currentPosition: Int, lastPosition: Int) {
        // Skips all ad work once the activity is gone.
        if (isActivityGone()) {
            return
        }
        // Preloading runs even before the adapter exists, while insertion needs the adapter.
        preloadAd(currentPosition, lastPosition)

        adapter?.let {
            updateAdPosition(it, currentPosition)
        }
    }

    /**
     * Scans up to five positions from currentPosition in the scroll direction, records the first
     * ad slot not yet recorded, then stops. With slots {2, 6}, settling on 0 while moving down
     * checks 0 and 1, records 2 and ends. Settling next on 1 skips 2 as already recorded and then
     * checks 3 to 5, finding nothing.
     */
    private fun preloadAd(currentPosition: Int, lastPosition: Int) {
        // 向下滑动 否则向上滑动
        val scrollDown = currentPosition - lastPosition >= 0

        // Staying on the same page counts as moving down, and so does the first call, where
        // lastPosition is -1.
        var position = currentPosition
        for (i in 5 downTo 1) {
            if (nativeAdPositions.contains(position) && position !in preloadedPositions) {
                AppLogger.logShortVideo("position:$position need native ad preload...")
                preloadedPositions.add(position)
                return
            }
            position += if (scrollDown) {
                1
            } else {
                -1
            }
        }
    }

    /**
     * Looks at the slots just before, at and after the current page. For each index it finds the
     * first video at or after list position index - 1 and places the ad right after it. With no
     * ads yet and slots {2}, settling on page 2 checks 1, 2 and 3; for 2, findVideoPosition
     * returns 1, so the ad goes to position 2, the current page. The video that was on page 2
     * moves to 3, so the pager is moved to 3 to keep showing it.
     */
    private fun updateAdPosition(adapter: FeedPagerAdapter, currentPosition: Int) {
        var isNeedUpdatePosition = false
        for (index in currentPosition - 1..currentPosition + 1) {
            if (index > adapter.itemCount) break
            val insertPosition = adapter.findVideoPosition(index) + 1
            if (insertPosition >= 0) {
                // The order of the && terms matters: tryInsertAd runs only for listed slots, and
                // the page jump is flagged only when the insert landed on the current page.
                if (index in nativeAdPositions && tryInsertAd(
                        adapter, currentPosition, insertPosition, index
                    ) && insertPosition == currentPosition
                ) {
                    AppLogger.logShortVideo("需要更新位置, insertPosition:" + insertPosition + " currentPosition:" + currentPosition + " ")
                    isNeedUpdatePosition = true
                }
            }
        }
        if (isNeedUpdatePosition) {
            // Posted so the jump runs after this callback returns, and the activity is checked
            // again because it may be gone by then.
            binding.viewPager.post {
                if (isActivityGone()) return@post
                AppLogger.logShortVideo("update currentItem:" + (currentPosition + 1))
                // Passing false jumps without a scroll animation.
                binding.viewPager.setCurrentItem(currentPosition + 1, false)
            }
        }
    }

    /**
     * 初始化广告序列
     * @param videoNum 正片数量
     */
    private fun initNativeAdPositions(videoNum: Int) {
        // Marks every fourth video index starting at 2: ten videos give 2 and 6, while fewer than
        // three videos give none.
        if (videoNum > 0) {
            for (index in 2 until videoNum step 4) {
                nativeAdPositions.add(index)
            }
        }
    }

    companion object {
        private const val TAG = "VideoFeedFragment"
    }

    /**
     * Pages come from feedData, which holds video items and inserted ad items. It is the same list
     * built in initData, and it grows only through addItem.
     */
    inner class FeedPagerAdapter(
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle,
        private val feedData: MutableList<FeedAdItem>,
        private val videoFragmentInvoke: ((index: Int, video: ShortVideo) -> Fragment)
    ) : FragmentStateAdapter(fragmentManager, lifecycle) {

        override fun getItemCount(): Int = feedData.size

        /**
         * Video items get a fragment from videoFragmentInvoke with the page position; every other
         * item gets a VideoNativeAdFragment.
         */
        override fun createFragment(position: Int): Fragment {
            AppLogger.logShortVideo("create fragment position:$position")
            val feedAdItem = feedData[position]
            return if (feedAdItem is FeedVideoData) { // 创建正片fragment
                AppLogger.logShortVideo("create new video fragment position:$position")
                videoFragmentInvoke.invoke(position, feedAdItem.video)
            } else {
                // 广告fragment
                AppLogger.logShortVideo("create new native fragment position:$position")
                VideoNativeAdFragment()
            }
        }

        override fun getItemId(position: Int): Long { // 正片用视频id，广告用插入位置
            // Out-of-range positions give -1, and items of neither type use their own position as
            // the id.
            return if (position >= 0 && position < feedData.size) {
                when (val feedAdItem = feedData[position]) {
                    is FeedVideoData -> {
                        feedAdItem.video.id
                    }

                    is FeedAdData -> {
                        feedAdItem.position.toLong()
                    }

                    else -> {
                        position.toLong()
                    }
                }
            } else {
                -1
            }
        }

        /**
         * Must agree with getItemId so FragmentStateAdapter keeps the fragments whose id is still
         * present. An id counts as present if it matches a video id, an ad's insert position, or,
         * for items of neither kind, their list position.
         */
        override fun containsItem(itemId: Long): Boolean {
            if (feedData.any { it is FeedVideoData && it.video.id == itemId }) {
                return true
            }
            if (feedData.any { it is FeedAdData && it.position.toLong() == itemId }) {
                return true
            }

            return itemId in 0 until feedData.size &&
                    feedData[itemId.toInt()] !is FeedVideoData && feedData[itemId.toInt()] !is FeedAdData
        }

        /**
         * The new item shifts every later page up by one; notifyItemInserted reports only this
         * insertion to the pager.
         */
        fun addItem(insertPosition: Int, feedItem: FeedAdItem) {
            AppLogger.logShortVideo("addItem insertPosition=$insertPosition")
            if (feedItem is FeedAdData) {
                LogUtils.iTag(TAG, "insert ad item position:$insertPosition")
            }
            feedData.add(insertPosition, feedItem)
            notifyItemInserted(insertPosition)
        }

        /**
         * 正片位置查找：从 position - 1 开始向后查找，找不到再从头查找
         * @param position 逻辑index（不区分广告和正片），从0开始
         * @return 正片在列表中的位置，没有正片时返回-1
         */
        fun findVideoPosition(position: Int): Int {
            // Given [video, video, ad, video], position 3 starts at 2, skips the ad and returns 3,
            // while position 0 starts at 0 and returns 0. A list with no video returns -1.
            if (feedData.isEmpty()) return -1
            //防止越界
            val start = (position - 1).coerceIn(0, feedData.size - 1)
            for (i in start until feedData.size) {
                if (feedData[i] is FeedVideoData) {
                    return i
                }
            }
            // Wraps to the front only when no video is found from start onward.
            for (i in 0 until start) {
                if (feedData[i] is FeedVideoData) {
                    return i
                }
            }
            return -1
        }

        /**
         * Returns null for out-of-range positions, so callers need not check bounds.
         */
        fun getFeedItem(position: Int): FeedAdItem? {
            return if (position >= 0 && position < feedData.size) {
                feedData[position]
            } else {
                null
            }
        }
    }
}
