/*
 * Runs a keyword search screen for short videos. The typed query goes to SearchViewModel, and its
 * paged results come back through two LiveData streams into a state layout and a multi-type list.
 * pagingState delivers data: a refresh replaces the list and a load-more appends to it.
 * loadFinished picks between a full error page and a failed load-more footer. Load-more stays off
 * until the first refresh result reports further pages, and viewModel.keyword is reused for retry,
 * paging and title highlighting.
 */
package com.fentalix.beetsshort.ui.search

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.drake.spannable.span.ColorSpan
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ads.AdShowHelper
import com.fentalix.beetsshort.ui.base.BaseActivity
import com.drake.brv.utils.bindingAdapter
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import analytics.AnalyticsHub
import analytics.EventName
import analytics.ParamKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import ui.binding.ItemCategoryTitleBinding
import ui.binding.VideoCoverBinding
import ui.binding.SearchBinding
import kotlinx.coroutines.flow.distinctUntilChanged
import app.imageload.ImageRequestConfig
import app.imageload.ImageRequestListener
import app.model.EnabledState
import app.model.TypeOption
import app.paging.LoadType
import app.paging.PageResponse
import app.paging.PageResult
import lifecycle.scope.LifecycleScope as EventScope
import com.drake.spannable.replaceSpan as highlight
import textchange.textFlow
import extension.debounceClick
import app.util.ScreenUtils.dpToPx
import app.ext.openVideoDetail
import viewmodel.SearchViewModel
import java.lang.reflect.Modifier
import java.util.Locale
import kotlin.reflect.typeOf

class SearchActivity : BaseActivity<SearchBinding>() {

    /**
     * Resolved lazily from the activity's view model store and factory, so it is built on first
     * access and the same instance is reused afterwards.
     */
    private val viewModel: SearchViewModel by ViewModelLazy(
        SearchViewModel::class,
        ViewModelStoreGetter(this),
        ViewModelFactoryGetter(this),
        CreationExtrasGetter(null, this)
    )
    /**
     * Holds the scope returned by the latest keyboard search so the next one can cancel it; retry
     * and load-more searches are neither stored nor cancelled.
     */
    private var searchJob: CoroutineScope? = null

    override fun createBinding(): SearchBinding {
        return SearchBinding.inflate(layoutInflater)
    }

    override fun initObservers() {
        viewModel.clear()
    }

    override fun initData() {
        viewModel.pagingState.observe(this, FunctionObserverAdapter { response ->
            val state = response as PageResponse
            val result = state.result as PageResult<*>
            when (state.type) {
                // A refresh swaps in an empty list first, so addData below fills from scratch; for
                // any other load type the current items are kept and appended to.
                LoadType.REFRESH -> {
                    binding.layoutState.showContent()
                    binding.recycler.bindingAdapter.models = ArrayList()
                }

                else -> Unit
            }
            // hasMore from the page result tells the layout whether further pages follow the
            // appended items.
            binding.layoutState.addData(result.list, hasMore = { result.hasMore })
            // Load-more is switched only after a refresh: a first page with hasMore true enables
            // it, hasMore false keeps it off, and later pages leave the flag as it is.
            if (state.type == LoadType.REFRESH) {
                binding.layoutState.setEnableLoadMore(result.hasMore)
            }
        })
        viewModel.loadFinished.observe(this, FunctionObserverAdapter { response ->
            val state = response as PageResponse
            // Only a true result acts: during a refresh the whole layout shows its error state,
            // otherwise just the pending load-more finishes as failed and loaded items stay
            // visible.
            if (state.result == true) {
                if (state.type == LoadType.REFRESH) {
                    binding.layoutState.showError()
                } else {
                    binding.layoutState.finishLoadMore(false)
                }
            }
        })
    }

    override fun initViews() {
        AnalyticsHub.track(EventName.SEARCH_PAGE_SHOW) {
            putEventString(ParamKey.SHOW, "search_page")
        }
        binding.ivBack.setOnClickListener { finish() }

        binding.ivClear.debounceClick {
            binding.editText.setText("")
        }
        binding.container.setOnClickListener {
            KeyboardUtils.hideSoftInput(this@SearchActivity)
        }

        // Refresh and load-more start disabled; load-more is turned on only by the refresh branch
        // of the pagingState observer.
        binding.layoutState.apply {
            setEnableAutoLoadMore(false)
            setEnableRefresh(false)
            setEnableLoadMore(false)

            onError {
                // Retry from the error page repeats the search for the stored keyword without a
                // page index, so it starts again from the first page.
                findViewById<View>(R.id.tvError).setOnClickListener {
                    binding.layoutState.showLoading()
                    viewModel.search(keyword = viewModel.keyword)
                }
            }
            onLoadMore {
                // index is the state layout's page counter, passed so the view model fetches the
                // next page of the same keyword.
                viewModel.search(keyword = viewModel.keyword, index = index)
            }
        }
        binding.recycler.linear()
        binding.recycler.setup {
            // Register the item layout for each model type
            val categoryTitleLayout = R.layout.item_category_title
            // Each model type maps to one fixed layout id, with interface types registered in
            // interfacePool and other classes in typePool; that layout id is also the item view
            // type checked in onBind.
            if (Modifier.isInterface(TypeOption::class.java.modifiers)) {
                interfacePool[typeOf<TypeOption>()] = { categoryTitleLayout }
            } else {
                typePool[typeOf<TypeOption>()] = { categoryTitleLayout }
            }
            val searchEmptyLayout = R.layout.layout_search_empty
            if (Modifier.isInterface(EnabledState::class.java.modifiers)) {
                interfacePool[typeOf<EnabledState>()] = { searchEmptyLayout }
            } else {
                typePool[typeOf<EnabledState>()] = ConstantIntFunctionA(searchEmptyLayout)
            }
            val homeAllLayout = R.layout.item_home_all
            if (Modifier.isInterface(ShortVideo::class.java.modifiers)) {
                interfacePool[typeOf<ShortVideo>()] = ConstantIntFunctionB(homeAllLayout)
            } else {
                typePool[typeOf<ShortVideo>()] = ConstantIntFunctionC(homeAllLayout)
            }
            onBind {
                // The empty-result layout has no branch, so it is shown without any binding.
                when (this.itemViewType) {
                    R.layout.item_category_title -> {
                        val data = getModel<TypeOption>()
                        val bind = this.getBinding<ItemCategoryTitleBinding>()
                        bind.tvCategory.text = data.type
                        bind.tvMore.isVisible = data.enabled
                        bind.viewFlagOther.isVisible = false
                    }

                    R.layout.item_home_all -> {
                        val data = getModel<ShortVideo>()
                        val bind = this.getBinding<VideoCoverBinding>()

                        // Covers use a 4 dp corner radius converted to pixels and the same
                        // placeholder drawable for loading, error and a null source.
                        val radius = dpToPx(4)
                        val configBuilder = ImageRequestConfig.Builder().setRadius(radius)
                        configBuilder.setPlaceholder(R.drawable.ic_place_hold)
                        configBuilder.setError(R.drawable.ic_place_hold)
                        configBuilder.setFallback(R.drawable.ic_place_hold)
                        val config = configBuilder.build()
                        Glide.with(bind.image).load(data.coverImage).apply(config.requestOptions)
                            .listener(ImageRequestListener(config)).into(bind.image)
                        // Occurrences of the current keyword in the title are coloured; an empty
                        // or null title leaves the existing text unchanged.
                        if (!data.title.isNullOrEmpty()) {
                            bind.name.text =
                                data.title.highlight(viewModel.keyword) { ColorSpan(Color.parseColor("#E72861")) }
                        }
                        // The description is highlighted the same way, and a missing description
                        // is set to empty text so a reused row shows nothing.
                        if (!data.desc.isNullOrEmpty()) {
                            bind.description.text =
                                data.desc.highlight(viewModel.keyword) {
                                    ColorSpan(Color.parseColor("#E72861"))
                                }
                        } else {
                            bind.description.text = ""
                        }
                        // Locale.ENGLISH fixes the number format, e.g. a total of 12 gives EP 12.
                        bind.maxCount.text = String.format(Locale.ENGLISH, "EP %d", data.total)
                    }
                }
            }

            onClick(R.id.itemRecommend) {
                // Opens the detail page with the clicked video and a source tag of search_page.
                openVideoDetail("SHORT_PLAY_ID" to getModel<ShortVideo>(), "open_Source" to "search_page")
            }
        }
        binding.recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Hide the keyboard once the user starts dragging the list
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && KeyboardUtils.isSoftInputVisible(this@SearchActivity)) {
                    KeyboardUtils.hideSoftInput(this@SearchActivity)
                }
            }
        })

        binding.editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val content = binding.editText.text.toString()
                LogUtils.iTag("SearchActivity", "搜索内容: $content")
                // A blank query resets the results instead of searching, and the keyboard is still
                // dismissed.
                if (content.isBlank()) {
                    viewModel.clear()
                    KeyboardUtils.hideSoftInput(this)
                    return@setOnEditorActionListener true
                }
                binding.layoutState.showLoading()
                // The earlier keyboard search is cancelled before the new scope replaces it, so
                // only the latest query keeps running.
                searchJob?.cancel()
                searchJob = viewModel.search(binding.editText.text.toString())
                KeyboardUtils.hideSoftInput(this)
                return@setOnEditorActionListener true
            }
            false
        }

        // distinctUntilChanged drops repeats of the same text, so the collector below runs only
        // when the text actually changes.
        val textFlow = binding.editText.textFlow().distinctUntilChanged()
        // Collection runs on the main dispatcher and is bound to ON_DESTROY, so it stops together
        // with the activity.
        EventScope(this, Lifecycle.Event.ON_DESTROY, Dispatchers.Main).launch {
            textFlow.collect {
                val isBlank = it.isBlank()
                binding.ivClear.isVisible = !isBlank
                // Emptying the box, whether by typing or through the clear icon, resets the view
                // model's results.
                if (isBlank) {
                    viewModel.clear()
                }
            }
        }

        // Opens the keyboard 800 ms after setup, unless it is already visible by then.
        binding.editText.postDelayed({
            if (!KeyboardUtils.isSoftInputVisible(this)) {
                KeyboardUtils.showSoftInput(binding.editText)
            }
        }, 800)
    }

    private companion object {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for this request code triggers AdShowHelper.showOnDetailBack with this
        // activity; results for any other code are ignored.
        if (requestCode == 450001) {
            AdShowHelper.showOnDetailBack(this)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Hides the keyboard on destroy if it is still showing.
        if (KeyboardUtils.isSoftInputVisible(this)) {
            KeyboardUtils.hideSoftInput(this)
        }
    }
}
