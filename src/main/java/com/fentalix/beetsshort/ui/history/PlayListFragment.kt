/*
 * Shows the play history as a vertical list of rows. The ids from playUrlList on the MVVideoConfig
 * singleton are read again in every onResume, so returning to this page shows the current history
 * or the empty state. For each String id, the row looks up its stored video and current episode
 * when bound, and the lookup runs again on click to open the detail screen.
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
import ui.binding.VideoFollowBinding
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
 * 历史播放列表
 */
class PlayListFragment : BaseFragment<RefreshRecyclerBinding>(R.layout.fragment_recycler_status){

    companion object {
        fun create(): Fragment {
            val fragment = PlayListFragment()
            return fragment
        }
    }

    override fun createBinding(view: View): RefreshRecyclerBinding {
        return RefreshRecyclerBinding.bind(view)
    }

    override fun initViews() {
        // Loading is shown first. With refresh and load-more off, only onResume moves the layout
        // to empty or content.
        binding.refreshLayout.setLoadingLayout(R.layout.layout_loading)
        binding.refreshLayout.setEnableLoadMore(false)
        binding.refreshLayout.setEnableRefresh(false)
        binding.refreshLayout.showLoading()
        binding.recycler.linear(1)
            .dividerSpace(SizeUtils.dp2px(12f), DividerOrientation.VERTICAL)
            .setup { setupAdapter(this@PlayListFragment,this,it) }
    }

    override fun initListeners() {

    }

    override fun initData() {

    }
    override fun onResume() {
        super.onResume()
        val dataList = MVVideoConfig.instance.playUrlList
        // An empty list shows the empty state and leaves any earlier models in place, hidden.
        if (dataList.isEmpty()){
            binding.refreshLayout.showEmpty()
        }else{
            binding.recycler.models = dataList
            binding.refreshLayout.showContent()
        }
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
        val itemLayout = R.layout.item_history_play_list
        // String is not an interface, so the play row layout is registered through modelLayouts
        // for every String model.
        if (Modifier.isInterface(String::class.java.modifiers)) {
            adapter.interfaceLayouts[typeOf<String>()] = { itemLayout }
        } else {
            adapter.modelLayouts[typeOf<String>()] = { itemLayout }
        }
        adapter.onBind {
            bindPlayItem()
        }
        // Only the row root is clickable; this list has no follow-icon handler.
        adapter.onClick(R.id.item) {
            onItemClick(fragment,this)
        }
    }

    /**
     * 播放历史
     */
    private fun BindingAdapter.BindingViewHolder.bindPlayItem() {
        // The model is a video id stored as text. toLong throws NumberFormatException for anything
        // that is not a whole number.
        val model = getModel<String>()
        // 首次绑定时通过反射创建条目绑定并缓存
        val itemBinding: VideoFollowBinding
        // bind is static, so it is invoked with a null receiver. Later binds of a recycled holder
        // cast the cached binding.
        if (viewBinding == null) {
            itemBinding = VideoFollowBinding::class.java
                .getMethod("bind", View::class.java)
                .invoke(null, itemView) as VideoFollowBinding
            viewBinding = itemBinding
        } else {
            itemBinding = viewBinding as VideoFollowBinding
        }
        val dataMap = MVVideoConfig.instance
        val video = dataMap.getVideoData(model.toLong())
        val index = dataMap.getCurrentPlayIndex(model.toLong())
        // Play rows never show the follow icon.
        itemBinding.follow.visibility = View.GONE
        if (video != null){
            // Rounded corners and placeholders match the follow rows, but no scale type is set
            // here.
            val builder = ImageRequestConfig.Builder()
                .setRadius(4.toPx())
                .setPlaceholder(R.drawable.ic_place_hold)
                .setError(R.drawable.ic_place_hold)
                .build()
            Glide.with(itemBinding.cover)
                .load(video.coverImage)
                .apply(builder.requestOptions())
                .listener(ImageRequestListener(builder))
                .into(itemBinding.cover)
            itemBinding.name.text = video.title
            // For example, index 7 of a 60-episode play gives "EP7/EP60".
            itemBinding.episodes.text = "EP$index/EP${video.total}"
        } else {
            // Clearing cancels a pending Glide load for this recycled view, so an older cover
            // cannot replace the placeholder.
            Glide.with(itemBinding.cover).clear(itemBinding.cover)
            itemBinding.cover.setImageResource(R.drawable.ic_place_hold)
            itemBinding.name.text = ""
            itemBinding.episodes.text = ""
        }
    }

    private fun onItemClick(fragment: Fragment,holder: BindingAdapter.BindingViewHolder) {
        val model = holder.getModel<String>()
        // Nothing opens if no stored video exists for the id. Otherwise the video object is sent
        // as "SHORT_PLAY_ID", with "record_page" as the source.
        val video = MVVideoConfig.instance.getVideoData(model.toLong())
        if (video != null){
            fragment.openVideoDetail("open_Source" to "record_page","SHORT_PLAY_ID" to video)
        }
    }
}
