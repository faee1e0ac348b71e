/*
 * Shows a home discover feed: a vertical list of section rows keyed by DiscoverData.key (banner,
 * horizontal rows, a hot row, a three-column history grid, an "all" heading), followed by paged
 * ShortVideo cards. Page data comes from the activity-scoped DramaHomeViewModel through four
 * LiveData observers into the stateLayout PageRefreshLayout; a refresh fills the list, and later
 * pages are appended. Each onResume refreshes the recent-play bar and the history section from
 * MVVideoConfig.playUrlList and re-arms a 10-second timer. If no item has been clicked when the
 * timer fires, it opens RecommendDialogActivity. The hasClicked flag and the pendingTimer runnable
 * are shared by the click handlers, the observers and the lifecycle callbacks. The timer only
 * exists after the hot-recommend LiveData emits, and the fragment requests that emission after
 * each refresh.
 */
package app.discover

import com.drake.brv.BindingAdapter
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import drama.video.BaseFragment
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.drake.brv.PageRefreshLayout
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ui.history.HistoryActivity
import com.fentalix.beetsshort.ui.recommend.RecommendDialogActivity
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig
import com.fentalix.beetsshort.util.sp.SpManager as ClickSp
import com.fentalix.beetsshort.util.sp.RecommendSp
import ui.binding.ItemDiscoverBannerBinding
import ui.binding.ItemDiscoverHistoryBinding
import ui.binding.ItemDiscoverListBinding
import ui.binding.CategoryRecyclerBinding
import ui.binding.CategoryMoreBinding
import ui.binding.VideoCoverBinding
import ui.binding.PreviewBinding
import ui.binding.VideoTitleBinding
import ui.binding.VideoRecyclerBinding
import ui.binding.TextOnlyBinding
import ui.binding.RecentPlayedBinding
import com.drake.brv.annotaion.DividerOrientation
import ext.dp
import ext.startShortPlay
import app.imageload.ImageRequestConfig
import app.imageload.ImageRequestListener
import app.model.DiscoverData
import app.paging.LoadType
import app.paging.PageResponse
import app.paging.PageResult
import com.drake.brv.utils.dividerSpace
import com.drake.brv.utils.grid
import com.drake.brv.utils.linear
import com.drake.brv.utils.models
import com.drake.brv.utils.setDifferModels
import com.drake.brv.utils.setup
import app.tellato.DramaHomeViewModel
import java.util.Locale

/**
 * Binds through RecentPlayedBinding, created from the inflated fragment_home_discover view in
 * createBinding.
 */
class DiscoverFragment : BaseFragment<RecentPlayedBinding>(R.layout.fragment_home_discover) {
    /**
     * Scoped to the host activity, so the same ViewModel instance and its LiveData are shared with
     * anything else in that activity that asks for it.
     */
    private val viewModel: DramaHomeViewModel by activityViewModels()

    /**
     * Delayed recommend check posted on the main handler; null until the first hot-recommend
     * emission, removed on pause and cleared in onDestroyView.
     */
    private var pendingTimer: Runnable? = null
    /**
     * Becomes true on any item click or the history "more" click. Nothing in this class sets it
     * back, so the recommend timer stays off for the rest of this fragment instance.
     */
    private var hasClicked: Boolean = false

    companion object {
        fun newInstance(): Fragment {
            return DiscoverFragment()
        }
    }

    /**
     * Runs only when the main list already has items. It uses the first id in playUrlList, parses
     * it as a Long and binds that video to the recent bar. If the lookup returns null, the bar
     * keeps its previous state, because this method never hides it.
     */
    private fun refreshRecent() {
        if ((binding.rvList.adapter?.itemCount ?: 0) > 0) {
            MVVideoConfig.playUrlList.firstOrNull()
                ?.let { MVVideoConfig.getVideoData(it.toLong()) }?.let { video ->
                    binding.layoutRecent.bind(video)
                    binding.layoutRecent.visibility = View.VISIBLE
                }
        }
    }

    /**
     * Sets up the state layout, the recent bar and the main adapter; data arrives later through
     * observeData and lazyLoad.
     */
    override fun initView() {
        LogUtils.dTag("DiscoverFragment", "create fragment")
        // Retrying from the error view shows loading again and repeats requestConfig, the same
        // call lazyLoad makes for the first load.
        binding.stateLayout.onError {
            findViewById<View>(R.id.tvError).setOnClickListener {
                binding.stateLayout.showLoading()
                viewModel.requestConfig()
            }
        }
        // Pull-to-refresh stays off. Load more stays off until onRefreshResult sees a non-empty
        // first page.
        binding.stateLayout.setEnableRefresh(false)
        binding.stateLayout.setEnableLoadMore(false)
        // Each load-more request passes the layout's current page index to the ViewModel.
        binding.stateLayout.onLoadMore { loadMoreList(this) }
        binding.stateLayout.showLoading()

        // The recent bar's play button opens whichever video refreshRecent last bound.
        binding.layoutRecent.setPlayClickListener { onRecentPlayClick(it) }

        binding.rvList.linear()
            .setup { setupDiscoverList(this) }
    }

    override fun initData() {
        LogUtils.dTag("DiscoverFragment", "initData")
    }

    /**
     * Each observer casts its payload to PageResponse (or ShortVideo?), so a payload of another
     * type throws ClassCastException. The loading LiveData carries a Boolean error flag rather
     * than a page.
     */
    override fun observeData() {
        LogUtils.dTag("DiscoverFragment", "register home discover observe")
        viewModel.getDiscoverLive().observe(
            viewLifecycleOwner,
            FunctionObserverWrapper { onRefreshResult(it as PageResponse) }
        )
        viewModel.getPagedLoadingLive().observe(
            viewLifecycleOwner,
            FunctionObserverWrapper { onLoadError(it as PageResponse) }
        )
        viewModel.getPagedDramasLive().observe(
            viewLifecycleOwner,
            FunctionObserverWrapper { onLoadMoreResult(it as PageResponse) }
        )
        viewModel.getHotRecommendLive().observe(
            viewLifecycleOwner,
            FunctionObserverWrapper { scheduleClickTimer(it as ShortVideo?) }
        )
    }

    /**
     * First network request for this screen; the refresh result comes back through
     * getDiscoverLive.
     */
    override fun lazyLoad() {
        LogUtils.dTag("DiscoverFragment", "lazyData")
        viewModel.requestConfig()
    }

    /**
     * Removing the runnable stops a pending recommend check from firing after the view is gone.
     * Nulling it means startClickTimer does nothing until a new hot-recommend emission creates
     * another runnable.
     */
    override fun onDestroyView() {
        LogUtils.dTag("DiscoverFragment", "onDestroyView")
        super.onDestroyView()
        pendingTimer?.let {
            ThreadUtils.getMainHandler().removeCallbacks(it)
            pendingTimer = null
        }
    }

    /**
     * The runnable is removed but kept, so the next onResume posts it again with a fresh 10-second
     * delay instead of the remaining time.
     */
    override fun onPause() {
        super.onPause()
        pendingTimer?.let { ThreadUtils.getMainHandler().removeCallbacks(it) }
    }

    /**
     * Runs each time the fragment resumes, including after returning from the player, so the
     * recent bar and history reflect the latest playback.
     */
    override fun onResume() {
        LogUtils.dTag("DiscoverFragment", "onResume")

        super.onResume()

        refreshRecent()
        startClickTimer()
        mergeHistory()
    }

    override fun createBinding(view: View): RecentPlayedBinding {
        return RecentPlayedBinding.bind(view)
    }

    /**
     * Acts only on REFRESH results. It loads the first page, turns load more on or off, and then
     * requests the hot recommendation that arms the recommend timer.
     */
    private fun onRefreshResult(result: PageResponse) {
        if (result.type == LoadType.REFRESH) {
            // a refresh replaces the list: the page after it is the second
            binding.stateLayout.index = PageRefreshLayout.startIndex
            // The hasMore lambda reads the same PageResult and tells the layout whether further
            // pages may be requested.
            binding.stateLayout.addData(
                (result.result as PageResult<*>).list,
                hasMore = {
                    (result.result as PageResult<*>).hasMore
                }
            )
            // An empty first page leaves load more disabled, so loadMoreList is never called for
            // an empty feed.
            binding.stateLayout
                .setEnableLoadMore((result.result as PageResult<*>).list.isNotEmpty())

            // Asked for after every refresh, so a new runnable replaces the old one each time the
            // feed reloads.
            viewModel.requestHotRecommend()
        }
    }

    /**
     * A true payload means the request failed; false is ignored. A failed refresh swaps the whole
     * screen to the error state with its retry view, while a failed load more only marks that load
     * as unsuccessful and keeps the items already shown.
     */
    private fun onLoadError(result: PageResponse) {
        when (result.type) {
            LoadType.REFRESH -> {
                if (result.result as Boolean) {
                    LogUtils.dTag("DiscoverFragment", "refresh data has error!")
                    binding.stateLayout.showError()
                }
            }

            LoadType.LOAD_MORE -> {
                if (result.result as Boolean) {
                    LogUtils.dTag("DiscoverFragment", "load more data has error!")
                    binding.stateLayout.finishLoadMore(false)
                }
            }
        }
    }

    /**
     * REFRESH emissions on this LiveData are skipped because onRefreshResult already handles
     * refreshes. Anything else is appended as the next page.
     */
    private fun onLoadMoreResult(result: PageResponse) {
        if (result.type == LoadType.REFRESH) {
            return
        }

        binding.stateLayout
            .addData((result.result as PageResult<*>).list, hasMore = {
                (result.result as PageResult<*>).hasMore
            })
    }

    /**
     * Reads the video from the recent bar rather than from the clicked view, and does nothing if
     * no video has been bound yet.
     */
    private fun onRecentPlayClick(view: View) {
        val video = binding.layoutRecent.getItem()
        if (video != null) {
            video.let {
                startShortPlay(this@DiscoverFragment, "SHORT_PLAY_ID" to it, "open_Source" to "homepage")
            }
        }
    }

    /**
     * The page number comes from the layout's index, which onRefreshResult resets to startIndex on
     * each refresh.
     */
    private fun loadMoreList(pageRefreshLayout: PageRefreshLayout) {
        viewModel.loadPagedDramas(pageRefreshLayout.index)
    }

    /**
     * Registers two model types. DiscoverData section rows pick a layout from their key, and plain
     * ShortVideo items use item_home_all. Each section's nested list is created once per view
     * holder in onCreate, and onBind only swaps that list's models, so recycled rows reuse their
     * adapters.
     */
    private fun setupDiscoverList(list: BindingAdapter) {
        list.apply {
            addType<DiscoverData> {
                // "drama_female" and "drama_male" map to the same layout and so share one view
                // type and one onCreate branch. An unknown key gets item_discover_empty, which
                // neither onCreate nor onBind handles.
                when (key) {
                    "drama_banner" -> R.layout.item_discover_banner
                    "drama_female" -> R.layout.item_discover_list
                    "drama_all" -> R.layout.item_discover_title
                    "drama_hot" -> R.layout.item_discover_list_hot
                    "drama_history" -> R.layout.item_discover_history
                    "drama_male" -> R.layout.item_discover_list
                    else -> R.layout.item_discover_empty
                }
            }
            // Paged drama items appended after the section rows use this layout.
            addType<ShortVideo>(R.layout.item_home_all)

            // Runs once per created view holder and branches on the layout id chosen above.
            onCreate {
                when (itemViewType) {
                    R.layout.item_discover_banner -> {
                        LogUtils.dTag("DiscoverFragment", "onCreateBannerViewHolder")

                        getBinding<ItemDiscoverBannerBinding>().apply {
                            // Ties the banner to this fragment's lifecycle.
                            banner.addBannerLifecycleObserver(this@DiscoverFragment)
                            // The two sizes are converted from dp to pixels before being passed,
                            // together with a 0.85 factor.
                            banner.setBannerGalleryEffect(
                                SizeUtils.dp2px(30F),
                                SizeUtils.dp2px(12F),
                                0.85f
                            )
                            // The banner adapter starts empty; onBind supplies the section's
                            // videos with setDatas.
                            val list = mutableListOf<ShortVideo>()
                            banner.setAdapter(VideoBannerAdapter(list))
                            // Only ShortVideo entries open the player; any other banner data is
                            // ignored.
                            banner.setOnBannerListener { data, position ->
                                if (data is ShortVideo) {
                                    startShortPlay(
                                        this@DiscoverFragment,
                                        "SHORT_PLAY_ID" to data,
                                        "open_Source" to "homepage"
                                    )
                                }
                            }
                        }
                    }

                    // Shared by the female and male sections: a horizontal row with 12dp gaps.
                    R.layout.item_discover_list -> {
                        getBinding<ItemDiscoverListBinding>().apply {
                            rvList.linear(RecyclerView.HORIZONTAL)
                                .dividerSpace(SizeUtils.dp2px(12F))
                                .setup {
                                    addType<ShortVideo>(R.layout.item_video_des)
                                    onBind {
                                        // The cast assumes this inner adapter only ever receives
                                        // ShortVideo models, which the outer onBind guarantees by
                                        // passing item.videoList.
                                        val item = getModel<Any?>() as ShortVideo
                                        getBinding<PreviewBinding>().apply {
                                            description.text = item.title
                                            // A new request config is built on every bind, with
                                            // 4dp rounded corners and the same drawable for the
                                            // placeholder and error states.
                                            val config = ImageRequestConfig.Builder()
                                                .setRadius(dp(4))
                                                .apply {
                                                    setPlaceholder(R.drawable.ic_place_hold)
                                                    setError(R.drawable.ic_place_hold)
                                                }
                                                .build()
                                            // Glide is scoped to the target view, so the load
                                            // belongs to the view being bound.
                                            Glide.with(preview)
                                                .load(item.coverImage)
                                                .apply(config.requestOptions())
                                                .listener(ImageRequestListener(config))
                                                .into(preview)
                                        }
                                    }

                                    // Setting hasClicked here stops any pending or future
                                    // recommend dialog for this fragment instance.
                                    onClick(R.id.itemVideo) {
                                        hasClicked = true
                                        val item = getModel<Any?>() as ShortVideo
                                        startShortPlay(
                                            this@DiscoverFragment,
                                            "SHORT_PLAY_ID" to item,
                                            "open_Source" to "homepage"
                                        )
                                    }
                                }
                        }
                    }

                    // Hot section: a horizontal list of cards, each holding its own horizontal
                    // category list set up once when the card is created.
                    R.layout.item_discover_list_hot -> {
                        getBinding<CategoryRecyclerBinding>().apply {
                            this.list.linear(RecyclerView.HORIZONTAL)
                                .dividerSpace(SizeUtils.dp2px(12F))
                                .setup {
                                    addType<ShortVideo>(R.layout.item_video_hot_des)
                                    onCreate {
                                        getBinding<VideoRecyclerBinding>().apply {
                                            categoryList.linear(RecyclerView.HORIZONTAL)
                                                .dividerSpace(SizeUtils.dp2px(8F))
                                                .setup {
                                                    // Category chips show only each category's name.
                                                    addType<ShortPlay.ShortPlayCategory>(R.layout.layout_video_category_3)
                                                    onBind {
                                                        getBinding<TextOnlyBinding>().apply {
                                                            val item =
                                                                getModel<Any?>() as ShortPlay.ShortPlayCategory
                                                            textView.text = item.name
                                                        }
                                                    }
                                                }
                                        }
                                    }

                                    onBind {
                                        val item = getModel<Any?>() as ShortVideo
                                        getBinding<VideoRecyclerBinding>().apply {
                                            val config = ImageRequestConfig.Builder()
                                                .setRadius(dp(4))
                                                .apply {
                                                    setPlaceholder(R.drawable.ic_place_hold)
                                                    setError(R.drawable.ic_place_hold)
                                                }
                                                .build()
                                            Glide.with(image)
                                                .load(item.coverImage)
                                                .apply(config.requestOptions())
                                                .listener(ImageRequestListener(config))
                                                .into(image)
                                            name.text = item.title
                                            description.text = item.desc
                                            // Only the first category is shown; for example, a
                                            // video with three categories gets a one-item chip
                                            // list. A null or empty list skips the assignment.
                                            if (!item.categories.isNullOrEmpty()) {
                                                categoryList.models = item.categories.subList(0, 1)
                                            }
                                        }
                                    }

                                    onClick(R.id.itemVideoHot) {
                                        hasClicked = true
                                        val item = getModel<Any?>() as ShortVideo
                                        startShortPlay(
                                            this@DiscoverFragment,
                                            "SHORT_PLAY_ID" to item,
                                            "open_Source" to "homepage"
                                        )
                                        // Unlike the plain female and male rows, hot and history
                                        // clicks also record a click in ClickSp.
                                        ClickSp.recordClick()
                                    }
                                }
                        }
                    }

                    // History is a three-column grid with scrolling off, so it lays out inside the
                    // outer vertical list; the spacing is 12dp in both directions.
                    R.layout.item_discover_history -> {
                        getBinding<ItemDiscoverHistoryBinding>().apply {
                            rvList.grid(3, scrollEnabled = false)
                                .dividerSpace(SizeUtils.dp2px(12F), DividerOrientation.GRID)
                                .setup {
                                    addType<ShortVideo>(R.layout.item_video_history)
                                    onBind {
                                        getBinding<VideoTitleBinding>().apply {
                                            val item = getModel<Any?>() as ShortVideo
                                            val config = ImageRequestConfig.Builder()
                                                .setRadius(dp(4))
                                                .apply {
                                                    setPlaceholder(R.drawable.ic_place_hold)
                                                    setError(R.drawable.ic_place_hold)
                                                }
                                                .build()
                                            Glide.with(cover)
                                                .load(item.coverImage)
                                                .apply(config.requestOptions())
                                                .listener(ImageRequestListener(config))
                                                .into(cover)

                                            title.text = item.title

                                            // Builds a two-color episode label. For example,
                                            // current index 4 and total 20 give "EP4" in white
                                            // followed by "/EP20" in grey.
                                            SpanUtils.with(episodes)
                                                .append(
                                                    String.format(
                                                        Locale.ENGLISH,
                                                        "EP%d",
                                                        MVVideoConfig.getCurrentPlayIndex(item.id),
                                                    )
                                                )
                                                .setForegroundColor(
                                                    ContextCompat.getColor(
                                                        root.context, R.color.white
                                                    )
                                                )
                                                .append(
                                                    String.format(
                                                        Locale.ENGLISH,
                                                        "/EP%d",
                                                        item.total,
                                                    )
                                                )
                                                .setForegroundColor(
                                                    "#8C8F91".toColorInt()
                                                )
                                                .create()
                                        }
                                    }
                                    // The click target is the whole history cell.
                                    onClick(R.id.item_root) {
                                        hasClicked = true
                                        val item = getModel<Any?>() as ShortVideo
                                        startShortPlay(
                                            this@DiscoverFragment,
                                            "SHORT_PLAY_ID" to item,
                                            "open_Source" to "homepage"
                                        )
                                        ClickSp.recordClick()
                                    }
                                }
                        }
                    }
                }

                // Binds by model type. Section rows fill their header and nested list, and paged
                // ShortVideo rows fill a cover card.
                onBind {
                    val item: Any? = getModel<Any?>()

                    if (item is DiscoverData) {
                        when (item.key) {
                            "drama_banner" -> {
                                LogUtils.dTag("DiscoverFragment", "onBindBannerViewHolder")
                                getBinding<ItemDiscoverBannerBinding>().apply {
                                    // setDatas replaces the banner's pages; requestTransform then
                                    // re-applies the page transformer so the gallery scaling shows
                                    // on rebind.
                                    banner.setDatas(item.videoList)
                                    banner.viewPager2.requestTransform()
                                }
                            }

                            "drama_female" -> {
                                LogUtils.dTag("DiscoverFragment", "onBindFemaleViewHolder")
                                getBinding<ItemDiscoverListBinding>().apply {
                                    tvCategory.text = item.title
                                    rvList.models = item.videoList
                                }
                            }

                            "drama_male" -> {
                                LogUtils.dTag("DiscoverFragment", "onBindMaleViewHolder")
                                getBinding<ItemDiscoverListBinding>().apply {
                                    tvCategory.text = item.title
                                    rvList.models = item.videoList
                                }
                            }

                            "drama_hot" -> {
                                LogUtils.dTag("DiscoverFragment", "onBindHotViewHolder")
                                getBinding<CategoryRecyclerBinding>().apply {
                                    category.text = item.title
                                    this.list.models = item.videoList
                                }
                            }

                            "drama_history" -> {
                                LogUtils.dTag("DiscoverFragment", "onBindHistoryViewHolder")
                                getBinding<ItemDiscoverHistoryBinding>().apply {
                                    tvCategory.text = item.title
                                    rvList.models = item.videoList
                                }
                            }

                            "drama_all" -> {
                                LogUtils.dTag("DiscoverFragment", "onBindAllViewHolder")
                                getBinding<CategoryMoreBinding>().apply {
                                    category.text = item.title
                                    // The "all" row is only a heading over the paged items, so its
                                    // "more" control is hidden.
                                    more.visibility = View.GONE
                                }
                            }
                        }
                    }

                    if (item is ShortVideo) {
                        getBinding<VideoCoverBinding>().apply {
                            val config = ImageRequestConfig.Builder()
                                .setRadius(dp(4))
                                .apply {
                                    setPlaceholder(R.drawable.ic_place_hold)
                                    setError(R.drawable.ic_place_hold)
                                }
                                .build()
                            Glide.with(image)
                                .load(item.coverImage)
                                .apply(config.requestOptions())
                                .listener(ImageRequestListener(config))
                                .into(image)
                            name.text = item.title
                            description.text = item.desc
                            // Shows the total episode count, e.g. "EP 20" for a total of 20.
                            maxCount.text = "EP ${item.total}"
                        }
                    }
                }

                // Handles clicks on paged drama cards; the cast relies on itemRecommend existing
                // only in the ShortVideo layout.
                onClick(R.id.itemRecommend) {
                    hasClicked = true
                    val item = getModel<Any?>() as ShortVideo
                    startShortPlay(
                        this@DiscoverFragment,
                        "SHORT_PLAY_ID" to item,
                        "open_Source" to "homepage"
                    )
                }

                // Counts as a click for the recommend timer. If the fragment has no context, an
                // Intent with no target is started instead.
                onClick(R.id.tv_history_more) {
                    hasClicked = true
                    val context = this@DiscoverFragment.context
                    val intent = if (context != null) {
                        Intent(context, HistoryActivity::class.java)
                    } else {
                        Intent()
                    }
                    startActivity(intent)
                    ClickSp.recordClick()
                }
            }
        }

        // The scroll listener receives this fragment so it can react to scrolling of the main
        // list.
        binding.rvList.addOnScrollListener(RecentLayerScrollListener(this))
    }

    /**
     * Cancels any pending runnable before replacing it, so at most one check is ever queued. The
     * new runnable captures this emission's video, which may be null.
     */
    private fun scheduleClickTimer(video: ShortVideo?) {
        pendingTimer?.let { ThreadUtils.getMainHandler().removeCallbacks(it) }
        pendingTimer = Runnable { showClickTimer(video) }
        startClickTimer()
    }

    /**
     * Called on the main thread 10 seconds after posting. It opens the recommendation only if
     * nothing has been clicked, and requires video to be non-null by then.
     */
    private fun showClickTimer(video: ShortVideo?) {
        LogUtils.dTag("DiscoverFragment", "check no click timer(hasClick=$hasClicked)")
        if (!hasClicked) {
            openRecommend(video!!)
        }
    }

    /**
     * Does nothing when the fragment is detached; otherwise passes the video under the
     * "video_info" extra.
     */
    private fun openRecommend(video: ShortVideo) {
        val context = context
        if (context != null) {
            val intent = Intent(context, RecommendDialogActivity::class.java)
            intent.putExtra("video_info", video)
            startActivity(intent)
        }
    }

    /**
     * Three gates apply in order: already shown today (judged by RecommendSp's stored time),
     * already clicked, and no runnable created yet. Removing the runnable before posting keeps
     * repeated onResume calls from stacking several checks.
     */
    private fun startClickTimer() {
        if (TimeUtils.isToday(RecommendSp.getShowTime())) {
            LogUtils.dTag("DiscoverFragment", "click timer today has displayed! break...")
            return
        }

        if (hasClicked) {
            LogUtils.dTag("DiscoverFragment", "click timer has user click! break...")
            return
        }

        pendingTimer?.let {
            ThreadUtils.getMainHandler().removeCallbacks(it)
            ThreadUtils.getMainHandler().postDelayed(it, 10_000)
        }
    }

    /**
     * Keeps the "drama_history" section in step with the first three played ids. It edits an
     * existing section in place or inserts a new one among the sorted sections.
     */
    private fun mergeHistory() {
        // Returns when the adapter has no models yet, e.g. before the first refresh has arrived.
        val models = binding.rvList.models ?: return
        val currentList = models.toMutableList()

        // update history list
        val ids = MVVideoConfig.playUrlList.take(3)

        // Ids whose video data is missing are skipped, so the section can hold fewer than three
        // videos.
        val scopes = mutableListOf<ShortVideo>()

        ids.forEach {
            val v = MVVideoConfig.getVideoData(it.toLong())
            if (v != null) {
                scopes.add(v)
            }
        }

        // With no playable history, the list is left unchanged and no section is added.
        if (scopes.isNullOrEmpty()) {
            return
        }

        // Finds the first history section; -1 means there is none yet.
        var index = -1
        for (i in currentList.indices) {
            val item = currentList[i]
            if (item is DiscoverData && item.key == "drama_history") {
                index = i
                break
            }
        }

        if (index != -1) {
            val oldItem = currentList[index] as DiscoverData
            val currentTop = scopes.firstOrNull()?.id
            val historyTop = oldItem.videoList.firstOrNull()?.id

            // The section's list is replaced only when the newest played id differs from the first
            // id shown. For example, a newly watched video moves to the front and triggers an
            // update.
            if (currentTop != historyTop) {
                LogUtils.dTag("DiscoverFragment", "Update History")
                currentList[index] = oldItem.copy(
                    videoList = scopes
                )
            }

            // Submitted through the differ even when nothing changed, so only changed rows are
            // rebound.
            binding.rvList.setDifferModels(currentList)
        } else {
            // Creates a new history section titled from R.string.record.
            currentList.add(
                DiscoverData("drama_history", StringUtils.getString(R.string.record), 1, scopes)
            )
            // All DiscoverData sections, including the new one, are ordered with ValueComparator
            // and placed before every non-section item, so paged videos stay after the sections.
            val collect = currentList.filterIsInstance<DiscoverData>()
            val sortedList = collect.sortedWith(ValueComparator())
            val newSortedList = currentList.filter { item -> item !is DiscoverData }

            val newList = (sortedList + newSortedList)
            // Assigns the whole rebuilt list rather than diffing it.
            binding.rvList.models = newList
        }
    }
}
