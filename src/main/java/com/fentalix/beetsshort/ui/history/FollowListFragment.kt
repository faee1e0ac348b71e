/*
 * Shows the followed short plays as a vertical card list. The ids come from followUrlList on the
 * MVVideoConfig singleton. initViews prepares the refresh layout and the adapter. initListeners
 * then either shows the empty state or hands the ids to the adapter as models. For each String id,
 * bindFollowItem looks up the stored video and its current episode, and onItemClick repeats the
 * lookup to open the detail screen.
 */
package com.fentalix.beetsshort.ui.history

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import drama.video.BaseFragment
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig
import ui.binding.VideoFollowCardBinding
import ui.binding.RefreshRecyclerBinding
import app.ext.openVideoDetail
import app.ext.toPx
import app.imageload.ImageRequestConfig
import app.imageload.ImageRequestListener
import com.drake.brv.BindingAdapter
import com.drake.brv.annotaion.DividerOrientation
import com.drake.brv.utils.dividerSpace
import com.drake.brv.utils.linear
import com.drake.brv.utils.models
import com.drake.brv.utils.setup
import java.lang.reflect.Modifier
import kotlin.reflect.typeOf

/**
 * 播放历史 关注列表
 */
class FollowListFragment : BaseFragment<RefreshRecyclerBinding>(R.layout.fragment_recycler_status){

    companion object {
        fun create(): Fragment {
            val fragment = FollowListFragment()
            return fragment
        }
    }

    override fun createBinding(view: View): RefreshRecyclerBinding {
        return RefreshRecyclerBinding.bind(view)
    }

    override fun initViews() {
        // Refresh and load-more are both off, so the layout only moves between loading, empty and
        // content. It starts in loading until initListeners decides which one to show.
        binding.refreshLayout.setLoadingLayout(R.layout.layout_loading)
        binding.refreshLayout.setEnableLoadMore(false)
        binding.refreshLayout.setEnableRefresh(false)
        binding.refreshLayout.showLoading()
        binding.recycler.linear(1)
            .dividerSpace(SizeUtils.dp2px(12f), DividerOrientation.VERTICAL)
            .setup { setupAdapter(this@FollowListFragment,this,it)}
    }

    override fun initListeners() {
        val dataList = MVVideoConfig.instance.followUrlList
        // An empty list shows the empty state and leaves the adapter without models.
        if (dataList.isEmpty()){
            binding.refreshLayout.showEmpty()
        }else{
            binding.recycler.models = dataList
            binding.refreshLayout.showContent()
        }
    }

    override fun initData() {

    }

    override fun onFirstResume() {

    }

    /**
     * 设置适配器
     */
    private fun setupAdapter(
        fragment: Fragment,
        adapter: BindingAdapter,
        recyclerView: RecyclerView
    ) {
        // 按类型注册条目布局
        val itemLayout = R.layout.item_history_follow_list
        // String is a final class, not an interface, so the layout is registered through
        // modelLayouts and every String model maps to the follow row.
        if (Modifier.isInterface(String::class.java.modifiers)) {
            adapter.interfaceLayouts[typeOf<String>()] = { itemLayout }
        } else {
            adapter.modelLayouts[typeOf<String>()] = { itemLayout }
        }
        adapter.onBind {
            bindFollowItem()
        }
        // Only a click on the row root opens the detail page.
        adapter.onClick(R.id.item) {
            onItemClick(fragment,this)
        }
        adapter.onClick(R.id.ivFollow) { viewId ->
            onFollowClick(viewId)
        }
    }

    /**
     * 订阅视频
     */
    private fun BindingAdapter.BindingViewHolder.bindFollowItem() {
        // Each model is a video id kept as text. toLong throws NumberFormatException if the text
        // is not a whole number.
        val model = getModel<String>()
        // 首次绑定时通过反射创建条目绑定并缓存
        val itemBinding: VideoFollowCardBinding
        // Invoking with a null receiver works because bind is static. A recycled holder takes the
        // cast branch instead.
        if (viewBinding == null) {
            itemBinding = VideoFollowCardBinding::class.java
                .getMethod("bind", View::class.java)
                .invoke(null, itemView) as VideoFollowCardBinding
            viewBinding = itemBinding
        } else {
            itemBinding = viewBinding as VideoFollowCardBinding
        }
        val dataMap = MVVideoConfig.instance
        val video = dataMap.getVideoData(model.toLong())
        val index = dataMap.getCurrentPlayIndex(model.toLong())
        // These values are set on every bind, so a recycled holder never keeps another row's icon
        // state.
        itemBinding.follow.visibility = View.VISIBLE
        itemBinding.follow.isSelected = true
        // Without stored video data, cover, title and episode text are cleared for this row.
        if (video != null){
            // The cover has corners rounded by 4 converted with toPx, is center-cropped, and uses
            // the placeholder both while loading and on error. The same config is passed to
            // ImageRequestListener.
            val builder = ImageRequestConfig.Builder()
                .setRadius(4.toPx())
                .setScaleType(ImageRequestConfig.ScaleType.CENTER_CROP)
                .setPlaceholder(R.drawable.ic_place_hold)
                .setError(R.drawable.ic_place_hold)
                .build()
            Glide.with(itemBinding.cover)
                .load(video.coverImage)
                .apply(builder.requestOptions())
                .listener(ImageRequestListener(builder))
                .into(itemBinding.cover)
            itemBinding.name.text = video.title
            // With index 3 and total 40, the text reads "EP3/EP40".
            itemBinding.episodes.text = "EP$index/EP${video.total}"
        } else {
            // Clearing cancels any Glide load still pending for this recycled view, so an earlier
            // row's cover cannot land after the placeholder is set.
            Glide.with(itemBinding.cover).clear(itemBinding.cover)
            itemBinding.cover.setImageResource(R.drawable.ic_place_hold)
            itemBinding.name.text = ""
            itemBinding.episodes.text = ""
        }
    }

    private fun onItemClick(fragment: Fragment,holder: BindingAdapter.BindingViewHolder) {
        val model = holder.getModel<String>()
        // Nothing opens when no stored video exists for the id. Otherwise the video object itself
        // is passed under "SHORT_PLAY_ID", with "record_page" as the open source.
        val video = MVVideoConfig.instance.getVideoData(model.toLong())
        if (video != null){
            fragment.openVideoDetail("open_Source" to "record_page","SHORT_PLAY_ID" to video)
        }
    }

    private fun onFollowClick(viewId: Int) {

    }
}
