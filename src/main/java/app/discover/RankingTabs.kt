package app.discover

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import app.paging.PageResponse
import app.paging.PageResult
import app.tellato.DramaHomeViewModel
import com.bumptech.glide.Glide
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.fentalix.beetsshort.R
import drama.video.BaseFragment
import ext.startShortPlay
import ui.binding.RefreshListBinding
import ui.binding.VideoCoverBinding

/** One list of the Ranking tab ("hot" or "new"), paged from DramaVideoViewModel's rank requests. */
class RankingTabs : BaseFragment<RefreshListBinding>(R.layout.fragment_refresh_list) {
    private val viewModel: DramaHomeViewModel by activityViewModels()
    private val hot get() = requireArguments().getString("type") == "hot"

    override fun createBinding(view: View) = RefreshListBinding.bind(view)

    override fun initView() {
        binding.rvList.linear().setup {
            addType<ShortVideo>(R.layout.item_home_all)
            onBind {
                val item = getModel<ShortVideo>()
                getBinding<VideoCoverBinding>().apply {
                    Glide.with(image).load(item.coverImage).placeholder(R.drawable.ic_place_hold).into(image)
                    name.text = item.title
                    description.text = item.desc
                    maxCount.text = "EP ${item.total}"
                }
            }
            onClick(R.id.itemRecommend) {
                startShortPlay(this@RankingTabs, "SHORT_PLAY_ID" to getModel<ShortVideo>(), "open_Source" to "ranking")
            }
        }
        binding.refreshLayout.onRefresh { request(index) }.onLoadMore { request(index) }
    }

    override fun observeData() {
        val success: LiveData<Any> = if (hot) viewModel.hotRankSuccessLive else viewModel.newRankSuccessLive
        success.observe(viewLifecycleOwner) {
            val page = (it as PageResponse).result as PageResult<*>
            binding.refreshLayout.addData(page.list) { page.hasMore }
        }
        val error: LiveData<Any> = if (hot) viewModel.hotRankErrorLive else viewModel.newRankErrorLive
        error.observe(viewLifecycleOwner) { binding.refreshLayout.showError() }
    }

    override fun lazyLoad() = binding.refreshLayout.showLoading()

    private fun request(page: Int) {
        if (hot) viewModel.requestRankHotVideo(page) else viewModel.requestRankNewVideo(page)
    }

    companion object {
        fun create(type: String): Fragment = RankingTabs().apply { arguments = bundleOf("type" to type) }
    }
}
