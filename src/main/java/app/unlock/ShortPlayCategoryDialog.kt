/*
 * Shows a bottom-sheet episode picker for one ShortPlay. The host calls showForShortPlay, which
 * stores the play and the current episode before the sheet is shown; onViewCreated then reads both
 * to fill the header, build the episode tabs and fill the category strip. Episodes are split into
 * pages of 25, each a SelectVideoListFragment in a ViewPager2 linked to a TabLayout. Three
 * event-bus listeners close the sheet on dismiss, purchase or episode-select events, and closing
 * it resumes playback in whichever detail activity hosts it.
 */
package app.unlock

import com.drake.brv.BindingAdapter
import analytics.AnalyticsHub
import analytics.EventName
import analytics.ParamKey
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bumptech.glide.Glide
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.model.VideoDetailBean
import ui.binding.VideoListBottomBinding
import ui.binding.TextOnlyBinding
import com.fentalix.beetsshort.ui.video.VideoDetailActivity
import com.fentalix.beetsshort.ui.video.VideoJOWODetailActivity
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig
import event.DialogDismissEvent
import app.model.PurchaseVideoSuccess
import app.model.SelectVideoEvent
import util.holder.EventBus
import util.holder.LifecycleObserverAdapter
import app.imageload.ImageRequestConfig
import app.imageload.ImageRequestListener
import com.drake.brv.utils.dividerSpace
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.blankj.utilcode.util.SizeUtils
import tasks.TaskScope
import tasks.launchTask
import java.lang.reflect.Modifier
import kotlin.reflect.typeOf

class ShortPlayCategoryDialog : BottomSheetDialogFragment() {

    private lateinit var binding: VideoListBottomBinding
    /**
     * Episode to mark as selected; stays 1 unless showForShortPlay sets it.
     */
    private var selectedEpisode: Int = 1
    /**
     * Stays null until showForShortPlay runs; while null, the header, tabs and category list all
     * stay empty.
     */
    private var shortPlay: ShortPlay? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        setStyle(STYLE_NO_FRAME, R.style.BottomSheetDialog)
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = VideoListBottomBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsHub.trackTypedEvent(EventName.POPUP_SHOW) {
            putEventString(ParamKey.SHOW, "selected_ep_popup")
        }
        // Replaces the dismiss handling so that closing the sheet also resumes the host activity's
        // player. The listener is cleared first so the dismissal it triggers does not run it
        // again.
        dialog?.setOnDismissListener {
            dialog?.setOnDismissListener(null)
            dismissAllowingStateLoss()
            val activity = activity ?: return@setOnDismissListener
            if (activity is VideoDetailActivity) {
                activity.startPlay()
                activity.clearEpisodeListDialog()
            }
            if (activity is VideoJOWODetailActivity) {
                activity.logResume()
                activity.onPlayerReady()
            }
        }

        binding.btnClose.setOnClickListener {
            dismiss()
        }

        // Header: a cover loaded by Glide with 6dp corners and one placeholder drawable for
        // loading, error and null, plus the title and description.
        shortPlay?.let { videoDetail ->
            val ivImage = binding.ivImage
            val coverImage = videoDetail.coverImage
            val builder = ImageRequestConfig.Builder().setRadius(SizeUtils.dp2px(6f))
            builder.setPlaceholder(R.drawable.ic_place_hold)
            builder.setError(R.drawable.ic_place_hold)
            builder.setFallback(R.drawable.ic_place_hold)
            val config = builder.build()
            Glide.with(ivImage).load(coverImage).apply(config.requestOptions)
                .listener(ImageRequestListener(config)).into(ivImage)
            binding.tvTitle.text = videoDetail.title
            binding.tvDes.text = videoDetail.desc
        }
        binding.progressBar.visibility = View.GONE
        shortPlay?.let { videoDetail ->
            // 每 25 集一组，计算 Tab 数量
            val episodeCount = videoDetail.total
            // Holds the last group index, not the count, because the loop below is inclusive. For
            // 60 episodes, 60/25 = 2 gives groups 0..2, which is 3 tabs. For 50, the exact
            // multiple gives 50/25 - 1 = 1, so groups 0..1, which is 2 tabs. With 0 episodes it is
            // -1 and no fragment is built.
            val tabCount = if (episodeCount % 25 == 0) episodeCount / 25 - 1 else episodeCount / 25

            // 初始化选中的集数
            val selectedEpisode = selectedEpisode

            // 按组生成剧集列表 Fragment
            val fragmentList = mutableListOf<SelectVideoListFragment>()
            var currentTabIndex = 0
            for (i in 0..tabCount) {
                val startEpisode = i * 25
                // Group i covers episodes i*25+1 through this end. The end is clamped so the last
                // group holds only the remainder, e.g. 51..60 for 60 episodes.
                val endEpisode = minOf(startEpisode + 25, episodeCount)

                // 生成每组的剧集列表
                val episodes = ArrayList<VideoDetailBean>()
                for (episodeNumber in startEpisode + 1..endEpisode) {
                    val isSelected = episodeNumber == selectedEpisode
                    if (isSelected) {
                        // Records which group holds the selected episode so the pager can open on
                        // it. It stays 0 if the episode is outside 1..total.
                        currentTabIndex = i // 找到当前选中的 Tab 索引
                    }
                    episodes.add(
                        VideoDetailBean(
                            episodeNumber,
                            isSelected,
                            videoDetail.id,
                            MVVideoConfig.instance.getFreeEpIndex(videoDetail.id)
                        )
                    )
                }

                // 添加 Fragment
                fragmentList.add(SelectVideoListFragment.newInstance(episodes))
            }

            // 初始化适配器和 Tab 模式
            val fragmentAdapter = TabPagerAdapter(fragmentList, this@ShortPlayCategoryDialog)
            // Keeps up to three pages on each side of the visible one alive, so swiping between
            // nearby groups does not recreate their lists.
            binding.viewPager.offscreenPageLimit = 3
            binding.viewPager.adapter = fragmentAdapter
            // Positional args turn off auto-refresh and turn on smooth scrolling when a tab is
            // tapped. Titles are computed by bindTabTitle.
            TabLayoutMediator(binding.tabLayout, binding.viewPager, false, true) { tab, position ->
                bindTabTitle(fragmentList, videoDetail, tab, position)
            }.attach()

            // 默认选中当前选中集数所在的 Tab
            binding.viewPager.setCurrentItem(currentTabIndex, false)
        }
        val categoryAdapter = binding.recyclerCategory.linear(RecyclerView.HORIZONTAL)
            .dividerSpace(SizeUtils.dp2px(8f))
            .setup {
                setupCategoryRecycler(this, it)
            }
        // Categories come straight from the play; with no play the strip is empty.
        categoryAdapter.models = shortPlay?.categories ?: emptyList()

        // 收到以下事件时关闭弹窗
        val onDismissEvent: suspend TaskScope.(DialogDismissEvent) -> Unit = {
            dismissAllowingStateLoss()
        }
        val dismissTags = arrayOf<String>()
        val lifeEvent = Lifecycle.Event.ON_DESTROY
        // Each listener subscribes to the shared bus channel and loops until it is exhausted,
        // acting only on its own event type. The lifecycle adapter is tied to this fragment's
        // ON_DESTROY.
        LifecycleObserverAdapter(this, lifeEvent).launchTask {
            val iterator = EventBus.channel().subscribe().iterator()
            while (iterator.hasNext()) {
                val bus = iterator.next()
                val event = bus.event
                // An empty tag array matches any tag, so every DialogDismissEvent on the bus
                // closes the sheet.
                if (event is DialogDismissEvent && (dismissTags.isEmpty() || dismissTags.contains(bus.tag))) {
                    onDismissEvent(this, event)
                }
            }
        }

        val onPurchaseSuccess: suspend TaskScope.(PurchaseVideoSuccess) -> Unit = {
            dismissAllowingStateLoss()
        }
        val purchaseTags = arrayOf<String>()
        LifecycleObserverAdapter(this, lifeEvent).launchTask {
            val iterator = EventBus.channel().subscribe().iterator()
            while (iterator.hasNext()) {
                val bus = iterator.next()
                val event = bus.event
                // As above, any PurchaseVideoSuccess, whatever its tag, closes the sheet.
                if (event is PurchaseVideoSuccess && (purchaseTags.isEmpty() || purchaseTags.contains(bus.tag))) {
                    onPurchaseSuccess(this, event)
                }
            }
        }

        val onSelectVideoEvent: suspend TaskScope.(SelectVideoEvent) -> Unit = {
            dismissAllowingStateLoss()
        }
        val selectTags = arrayOf<String>()
        // Passes the same tag array, handler and event class to FilteredFlowCollector instead of
        // writing the loop inline.
        LifecycleObserverAdapter(this, lifeEvent).launchTask(
            block = FilteredFlowCollector(selectTags, onSelectVideoEvent, SelectVideoEvent::class.java)
        )
    }

    /**
     * Gives the label for one tab. Every tab but the last spans a full 25 episodes; the last uses
     * the total's remainder.
     */
    private fun bindTabTitle(fragmentList: List<SelectVideoListFragment>, videoDetail: ShortPlay, tab: TabLayout.Tab, position: Int) {
        // 根据 position 设置 Tab 标题
        if (position == fragmentList.size - 1) {
            // 最后一组可能不足 25 集
            val startEpisode = 25 * position
            // For total 60 the remainder is 10, so the last tab (position 2) reads "51-60". For
            // total 50 it is 0, so the full range 25*2 gives "26-50".
            val end = videoDetail.total % 25
            val endEpisode = if (end == 0) 25 * (position + 1) else startEpisode + end
            tab.text = "${startEpisode + 1}-$endEpisode"
        } else {
            // 前面的组都是 25 集
            val startEpisode = 25 * position
            val endEpisode = 25 * (position + 1)
            tab.text = "${startEpisode + 1}-$endEpisode"
        }
    }

    /**
     * Returns the fragments built in onViewCreated instead of creating new ones. Item ids stay at
     * the base default, which is keyed by position.
     */
    inner class TabPagerAdapter(
        private val fragments: List<SelectVideoListFragment>,
        fa: Fragment
    ) : FragmentStateAdapter(fa) {
        override fun containsItem(itemId: Long): Boolean = super.containsItem(itemId)
        override fun getItemCount(): Int = fragments.size
        override fun getItemId(position: Int): Long = super.getItemId(position)
        override fun createFragment(position: Int): SelectVideoListFragment = fragments[position]
    }


    /**
     * Registers the item layout under ShortPlayCategory's type, then binds each item's name.
     */
    private fun setupCategoryRecycler(rve: BindingAdapter, rv: RecyclerView) {
        // 注册分类 Item 的布局，接口类型与普通类型分开登记
        val layoutVideoCategory2 = R.layout.layout_video_category_2
        // Reflection decides which registry to use: interfaceLayouts if ShortPlayCategory is an
        // interface type, otherwise modelLayouts.
        if (Modifier.isInterface(ShortPlay.ShortPlayCategory::class.java.modifiers)) {
            rve.interfaceLayouts.put(typeOf<ShortPlay.ShortPlayCategory>(), ConstantIntLambdaOne(layoutVideoCategory2))
        } else {
            rve.modelLayouts.put(typeOf<ShortPlay.ShortPlayCategory>(), ConstantIntLambdaTwo(layoutVideoCategory2))
        }
        rve.onBind {
            val category = getModel<ShortPlay.ShortPlayCategory>()
            // 首次绑定时通过反射创建 ViewBinding 并缓存到 ViewHolder
            val binding = if (this.viewBinding == null) {
                val viewBinding = TextOnlyBinding::class.java
                    .getMethod("bind", View::class.java)
                    .invoke(null, itemView) as TextOnlyBinding
                this.viewBinding = viewBinding
                viewBinding
            } else {
                this.viewBinding as TextOnlyBinding
            }
            binding.textView.text = category.name
        }
    }

    /**
     * Must be called instead of show(), so the play and episode are set before the view is built.
     */
    fun showForShortPlay(fm: FragmentManager, data: ShortPlay, selectedEpisode: Int, tag: String) {
        this.selectedEpisode = selectedEpisode
        this.shortPlay = data
        try {
            // If the FragmentManager throws IllegalStateException, the call returns quietly and
            // the sheet is not shown.
            super.show(fm, tag)
        } catch (ex: IllegalStateException) {
            // ignore
        }
    }
}
