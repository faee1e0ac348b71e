// Stand-in for drake StateLayout (served only from JitPack): a FrameLayout that shows its content or a
// loading / empty / error layout, with the members this app calls.
package com.drake.statelayout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.LayoutRes

enum class Status { LOADING, EMPTY, ERROR, CONTENT }

/** Layouts every StateLayout uses unless it is given its own. */
object StateConfig {
    @LayoutRes @JvmStatic var loadingLayout: Int = View.NO_ID
    @LayoutRes @JvmStatic var emptyLayout: Int = View.NO_ID
    @LayoutRes @JvmStatic var errorLayout: Int = View.NO_ID
}

open class StateLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var status: Status = Status.CONTENT
        private set

    @LayoutRes var loadingLayout: Int = View.NO_ID
        get() = if (field == View.NO_ID) StateConfig.loadingLayout else field
    @LayoutRes var emptyLayout: Int = View.NO_ID
        get() = if (field == View.NO_ID) StateConfig.emptyLayout else field
    @LayoutRes var errorLayout: Int = View.NO_ID
        get() = if (field == View.NO_ID) StateConfig.errorLayout else field

    private val stateViews = HashMap<Status, View>()
    private var contentView: View? = null
    private var onLoading: (View.(Any?) -> Unit)? = null
    private var onEmpty: (View.(Any?) -> Unit)? = null
    private var onError: (View.(Any?) -> Unit)? = null
    private var onContent: (View.(Any?) -> Unit)? = null

    fun onLoading(block: View.(tag: Any?) -> Unit) = apply { onLoading = block }
    fun onEmpty(block: View.(tag: Any?) -> Unit) = apply { onEmpty = block }
    fun onError(block: View.(tag: Any?) -> Unit) = apply { onError = block }
    fun onContent(block: View.(tag: Any?) -> Unit) = apply { onContent = block }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (contentView == null && childCount > 0) contentView = getChildAt(0)
    }

    /** Makes [view] the content, as when a PageRefreshLayout wraps its list in a StateLayout. */
    fun setContent(view: View) {
        contentView = view
        if (view.parent == null) addView(view)
    }

    /**
     * This stub has no onRefresh block, unlike drake StateLayout, whose showLoading can also run
     * one. Showing loading here only swaps the views and calls onLoading.
     */
    @JvmOverloads fun showLoading(tag: Any? = null) = show(Status.LOADING, tag)
    @JvmOverloads fun showEmpty(tag: Any? = null) = show(Status.EMPTY, tag)
    @JvmOverloads fun showError(tag: Any? = null) = show(Status.ERROR, tag)
    @JvmOverloads fun showContent(tag: Any? = null) = show(Status.CONTENT, tag)

    private fun show(newStatus: Status, tag: Any?) {
        if (contentView == null && childCount > 0) contentView = getChildAt(0)
        val shown = if (newStatus == Status.CONTENT) contentView else stateView(newStatus)
        contentView?.visibility = if (newStatus == Status.CONTENT) View.VISIBLE else View.GONE
        for ((s, v) in stateViews) v.visibility = if (s == newStatus) View.VISIBLE else View.GONE
        status = newStatus
        val block = when (newStatus) {
            Status.LOADING -> onLoading
            Status.EMPTY -> onEmpty
            Status.ERROR -> onError
            Status.CONTENT -> onContent
        }
        if (shown != null) block?.invoke(shown, tag)
    }

    private fun stateView(s: Status): View? {
        stateViews[s]?.let { return it }
        val layout = when (s) {
            Status.LOADING -> loadingLayout
            Status.EMPTY -> emptyLayout
            Status.ERROR -> errorLayout
            Status.CONTENT -> View.NO_ID
        }
        if (layout == View.NO_ID) return null
        val view = LayoutInflater.from(context).inflate(layout, this, false)
        addView(view)
        stateViews[s] = view
        return view
    }
}
