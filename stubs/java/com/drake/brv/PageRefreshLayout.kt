// Stand-in for drake BRV's PageRefreshLayout (served only from JitPack; the SmartRefreshLayout it builds
// on is served only for the old support library): pull-to-refresh from androidx SwipeRefreshLayout,
// load-more at the end of the list, paging, and a StateLayout around the list. Members as this app calls them.
package com.drake.brv

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.drake.brv.utils.bindingAdapter
import com.drake.statelayout.StateLayout

open class PageRefreshLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {

    /** The page to load next; [startIndex] after a refresh. */
    var index = startIndex

    var stateLayout: StateLayout? = null
        private set

    var loadMoreEnabled = true
        private set
    var loading = false
        private set
    private var hasMore = true
    private var rv: RecyclerView? = null
    private var onRefresh: (PageRefreshLayout.() -> Unit)? = null
    private var onLoadMore: (PageRefreshLayout.() -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        val content = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !is android.widget.ImageView }
            ?: return
        val lp = content.layoutParams
        removeView(content)
        val state = StateLayout(context)
        state.setContent(content)
        addView(state, lp)
        stateLayout = state
        rv = findRecycler(content)
        rv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!recyclerView.canScrollVertically(1) && !recyclerView.canScrollHorizontally(1)) loadMore()
            }
        })
        setOnRefreshListener { index = startIndex; hasMore = true; onRefresh?.invoke(this) }
    }

    private fun findRecycler(view: View): RecyclerView? {
        if (view is RecyclerView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findRecycler(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun loadMore() {
        if (!loadMoreEnabled || loading || !hasMore || isRefreshing || onLoadMore == null) return
        if ((rv?.adapter?.itemCount ?: 0) == 0) return
        loading = true
        onLoadMore?.invoke(this)
    }

    fun onRefresh(block: PageRefreshLayout.() -> Unit) = apply { onRefresh = block }

    fun onLoadMore(block: PageRefreshLayout.() -> Unit) = apply { onLoadMore = block }

    fun onError(block: View.(Any?) -> Unit) = apply { stateLayout?.onError(block) }

    fun onEmpty(block: View.(Any?) -> Unit) = apply { stateLayout?.onEmpty(block) }

    fun setLoadingLayout(@LayoutRes layout: Int) { stateLayout?.loadingLayout = layout }

    fun setEmptyLayout(@LayoutRes layout: Int) { stateLayout?.emptyLayout = layout }

    fun setErrorLayout(@LayoutRes layout: Int) { stateLayout?.errorLayout = layout }

    fun setEnableRefresh(enabled: Boolean) = apply { isEnabled = enabled }

    fun setEnableLoadMore(enabled: Boolean) = apply { loadMoreEnabled = enabled }

    /** Off: more loads only when the list is pulled past its end, which here is reaching its end, as on. */
    fun setEnableAutoLoadMore(enabled: Boolean) = this

    /** Shows the loading layout and starts a refresh, as on first entry. */
    @JvmOverloads fun showLoading(tag: Any? = null) {
        index = startIndex
        hasMore = true
        stateLayout?.showLoading(tag)
        onRefresh?.invoke(this)
    }

    @JvmOverloads fun showEmpty(tag: Any? = null) { finish(true, false); stateLayout?.showEmpty(tag) }

    @JvmOverloads fun showError(tag: Any? = null) { finish(false, true); stateLayout?.showError(tag) }

    @JvmOverloads fun showContent(hasMore: Boolean = true, tag: Any? = null) {
        finish(true, hasMore)
        stateLayout?.showContent(tag)
    }

    /** Ends a refresh or a load-more. */
    @JvmOverloads fun finish(success: Boolean = true, hasMore: Boolean = true) {
        isRefreshing = false
        loading = false
        if (success) this.hasMore = hasMore
    }

    @JvmOverloads fun finishLoadMore(success: Boolean = true) = finish(success, hasMore)

    /**
     * Hands a loaded page to the list: the first page replaces the models, later ones are appended;
     * an empty first page shows the empty layout.
     */
    @JvmOverloads
    fun addData(
        data: List<Any?>?,
        adapter: BindingAdapter? = null,
        isEmpty: () -> Boolean = { data.isNullOrEmpty() },
        hasMore: BindingAdapter.(List<Any?>?) -> Boolean = { true }
    ) {
        val bindingAdapter = adapter ?: rv!!.bindingAdapter
        val first = index == startIndex
        if (first) {
            bindingAdapter.models = data?.toMutableList()
            if (isEmpty()) {
                showEmpty()
                return
            }
        } else {
            bindingAdapter.addModels(data)
        }
        index++
        val more = bindingAdapter.hasMore(data)
        if (first) showContent(more) else finish(true, more)
    }

    companion object {
        @JvmStatic var startIndex = 1
    }
}
