// Stand-in for angcyo DslTabLayout (served only from JitPack): a horizontal row whose children are the
// tabs; a tap selects a tab, and observers hear each index change. Members as this app calls them.
package com.angcyo.tablayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class DslTabLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** The tab selected at start. */
    var tabDefaultIndex: Int = 0

    var currentItemIndex: Int = -1
        private set

    private val observers = ArrayList<(fromIndex: Int, toIndex: Int, reselect: Boolean, fromUser: Boolean) -> Unit>()

    init {
        orientation = HORIZONTAL
    }

    fun observeIndexChange(action: (fromIndex: Int, toIndex: Int, reselect: Boolean, fromUser: Boolean) -> Unit) {
        observers.add(action)
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        child.setOnClickListener { setCurrentItem(indexOfChild(it), fromUser = true) }
        if (currentItemIndex < 0 && indexOfChild(child) == tabDefaultIndex) setCurrentItem(tabDefaultIndex, false)
    }

    @JvmOverloads
    fun setCurrentItem(index: Int, notify: Boolean = true, fromUser: Boolean = false) {
        if (index !in 0 until childCount) return
        val from = currentItemIndex
        currentItemIndex = index
        for (i in 0 until childCount) getChildAt(i).isSelected = i == index
        if (notify) observers.forEach { it(from, index, from == index, fromUser) }
    }
}
