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
import com.blankj.utilcode.util.zzo_2
import com.bumptech.glide.Glide
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.drake.spannable.span.ColorSpan
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ads.AdShowHelper
import com.fentalix.beetsshort.ui.base.BaseActivity
import adapter.bindingAdapter
import adapter.linear
import adapter.setup
import analytics.AnalyticsHub
import analytics.EventName
import analytics.ParamKey
import coroutines.CoroutineScope
import coroutines.Dispatchers
import coroutines.cancel
import ui.binding.ItemCategoryTitleBinding
import ui.binding.VideoCoverBinding
import ui.binding.SearchBinding
import flow.distinctUntilChanged
import app.imageload.ImageRequestConfig
import app.imageload.ImageRequestListener
import app.model.EnabledState
import app.model.TypeOption
import app.paging.LoadType
import scope.EventScope
import spans.highlight
import textchange.textFlow
import util.debounceClick
import util.dpToPx
import util.start
import viewmodel.SearchViewModel
import java.lang.reflect.Modifier
import java.util.Locale
import kotlin.reflect.typeOf

class SearchActivity : BaseActivity<SearchBinding>() {

    private val viewModel: SearchViewModel by ViewModelLazy(
        SearchViewModel::class,
        ViewModelStoreGetter(this),
        ViewModelFactoryGetter(this),
        CreationExtrasGetter(null, this)
    )
    private var searchJob: CoroutineScope? = null

    override fun createBinding(): SearchBinding {
        return SearchBinding.inflate(layoutInflater)
    }

    override fun initObservers() {
        viewModel.clear()
    }

    override fun initData() {
        viewModel.pagingState.observe(this, FunctionObserverAdapter { state ->
            when (state.type) {
                LoadType.REFRESH -> {
                    binding.layoutState.zzbq()
                    binding.recycler.bindingAdapter.models = ArrayList()
                }

                else -> Unit
            }
            binding.layoutState.addData(state.result.list, hasMore = { state.result.hasMore })
            if (state.type == LoadType.REFRESH) {
                binding.layoutState.zzah(state.result.hasMore)
            }
        })
        viewModel.loadFinished.observe(this, FunctionObserverAdapter { state ->
            if (state.result) {
                if (state.type == LoadType.REFRESH) {
                    binding.layoutState.zzbx()
                } else {
                    binding.layoutState.zzt(false)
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

        binding.layoutState.apply {
            zzaj(false)
            zzak(false)
            zzah(false)

            onError {
                findViewById<View>(R.id.tvError).setOnClickListener {
                    binding.layoutState.zzbz()
                    viewModel.search(keyword = viewModel.keyword)
                }
            }
            onLoadMore {
                viewModel.search(keyword = viewModel.keyword, index = index)
            }
        }
        binding.recycler.linear()
        binding.recycler.setup {
            // Register the item layout for each model type
            val categoryTitleLayout = R.layout.item_category_title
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
                when (this.itemViewType) {
                    R.layout.item_category_title -> {
                        val data = model as TypeOption
                        val bind = this.getBinding<ItemCategoryTitleBinding>()
                        bind.tvCategory.text = data.type
                        bind.tvMore.isVisible = data.enabled
                        bind.viewFlagOther.isVisible = false
                    }

                    R.layout.item_home_all -> {
                        val data = model as ShortVideo
                        val bind = this.getBinding<VideoCoverBinding>()

                        val radius = dpToPx(4)
                        val configBuilder = ImageRequestConfig.Builder().roundRadius(radius)
                        configBuilder.placeholder(R.drawable.ic_place_hold)
                        configBuilder.error(R.drawable.ic_place_hold)
                        configBuilder.fallback(R.drawable.ic_place_hold)
                        val config = configBuilder.build()
                        Glide.with(bind.image).load(data.coverImage).apply(config.requestOptions)
                            .zzbx(ImageRequestListener(config)).into(bind.image)
                        if (!data.title.isNullOrEmpty()) {
                            bind.name.text =
                                data.title.highlight(viewModel.keyword) { ColorSpan(Color.parseColor("#E72861")) }
                        }
                        if (!data.desc.isNullOrEmpty()) {
                            bind.description.text =
                                data.desc.highlight(viewModel.keyword) {
                                    ColorSpan(Color.parseColor("#E72861"))
                                }
                        } else {
                            bind.description.text = ""
                        }
                        bind.maxCount.text = String.format(Locale.ENGLISH, "EP %d", data.total)
                    }
                }
            }

            onClick(R.id.itemRecommend) {
                start(this@SearchActivity, "SHORT_PLAY_ID" to (model as ShortVideo), "open_Source" to "search_page")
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
                zzo_2.zzj("SearchActivity", "搜索内容: $content")
                if (content.isBlank()) {
                    viewModel.clear()
                    KeyboardUtils.hideSoftInput(this)
                    return@setOnEditorActionListener true
                }
                binding.layoutState.zzbz()
                searchJob?.cancel()
                searchJob = viewModel.search(binding.editText.text.toString())
                KeyboardUtils.hideSoftInput(this)
                return@setOnEditorActionListener true
            }
            false
        }

        val textFlow = binding.editText.textFlow().distinctUntilChanged()
        EventScope(this, Lifecycle.Event.ON_DESTROY, Dispatchers.Main).launch {
            textFlow.collect {
                val isBlank = it.isBlank()
                binding.ivClear.isVisible = !isBlank
                if (isBlank) {
                    viewModel.clear()
                }
            }
        }

        binding.editText.postDelayed({
            if (!KeyboardUtils.isSoftInputVisible(this)) {
                KeyboardUtils.showSoftInput(binding.editText)
            }
        }, 800)
    }

    private companion object

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 450001) {
            AdShowHelper.showOnActivityResult(this)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        if (KeyboardUtils.isSoftInputVisible(this)) {
            KeyboardUtils.hideSoftInput(this)
        }
    }
}
