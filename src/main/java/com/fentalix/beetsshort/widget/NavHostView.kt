/*
 * Builds a three-tab bottom bar: a thin divider along the top and three NavItemView tabs, whose
 * selected flags follow the tab that was last tapped or chosen through selectTab. A tap and
 * selectTab run the same steps in the same order. They record the chosen view and refresh the
 * three flags. They then report to the listener the old index, the new index found by looking the
 * view up in tabViews, and whether the two match. selectedIndex is overwritten only after the
 * listener runs, so the listener always receives the previous index.
 */
package com.fentalix.beetsshort.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import callback.SelectionChangeBlock
import com.fentalix.beetsshort.R

class NavHostView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LayoutView(context, attrs, defStyleAttr) {

    private val divider: View
    private val homeTab: NavItemView
    private val forYouTab: NavItemView
    private val mineTab: NavItemView
    /**
     * Holds the tabs in the order home, forYou, mine; the indices given to the listener and
     * accepted by selectTab are positions in this list.
     */
    private val tabViews = mutableListOf<View>()

    private val innerMargin = dpToPx(20)
    private val outerMargin = dpToPx(26)

    private var selectedIndex: Int = -1
    private var selectedItemView: View? = null
    private var selectionListener: SelectionChangeBlock? = null

    init {
        divider = View(context).apply {
            layoutParams = SizedLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1))
            setBackgroundColor(Color.parseColor("#282727"))
        }
        addView(divider)

        homeTab = NavItemView(context).apply {
            layoutParams = SizedLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(70))
            bindContent(R.drawable.selector_tab_home, R.string.home)
        }
        addView(homeTab)
        tabViews.add(homeTab)

        forYouTab = NavItemView(context).apply {
            layoutParams = SizedLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(70))
            bindContent(R.drawable.selector_tab_video, R.string.foryou)
        }
        addView(forYouTab)
        tabViews.add(forYouTab)

        mineTab = NavItemView(context).apply {
            layoutParams = SizedLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(70))
            bindContent(R.drawable.selector_tab_mine, R.string.me)
        }
        addView(mineTab)
        tabViews.add(mineTab)

        // Starting at -1 with no view chosen leaves all three tabs unselected, so the first report
        // arrives as (-1, index, false).
        selectedIndex = -1
        refreshSelectedStates()

        homeTab.setOnClickListener {
            setSelectedItemView(it)
            refreshSelectedStates()
            notifySelectionChanged(selectedIndex)
        }
        forYouTab.setOnClickListener {
            setSelectedItemView(it)
            refreshSelectedStates()
            notifySelectionChanged(selectedIndex)
        }
        mineTab.setOnClickListener {
            setSelectedItemView(it)
            refreshSelectedStates()
            notifySelectionChanged(selectedIndex)
        }
    }

    private fun setSelectedItemView(view: View) {
        selectedItemView = view
        refreshSelectedStates()
    }


    // Reports the previous index, the new index and whether the same tab was picked again
    private fun notifySelectionChanged(lastIndex: Int) {
        val currentIndex = tabViews.indexOf(selectedItemView)
        // Example: with home selected (0), a tap on forYou reports (0, 1, false), and a second tap
        // on forYou reports (1, 1, true).
        selectionListener?.invoke(lastIndex, currentIndex, lastIndex == currentIndex)
        selectedIndex = currentIndex
    }

    private fun refreshSelectedStates() {
        homeTab.isSelected = selectedItemView === homeTab
        forYouTab.isSelected = selectedItemView === forYouTab
        mineTab.isSelected = selectedItemView === mineTab
    }

    override fun onLayout(p0: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        placeView(divider, 0, 0)
        // forYouTab is centered in this view, while homeTab and mineTab both take outerMargin as
        // their offset, mineTab with end = true.
        placeView(forYouTab, forYouTab.getCenteredLeft(this), 0)
        placeView(homeTab, outerMargin, 0)
        placeView(mineTab, outerMargin, 0, end = true)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Example: a 1080 px width with outerMargin 78 px and innerMargin 60 px gives each tab
        // (1080 - 156 - 120) / 3 = 268 px. innerMargin enters only here, so it sets how much width
        // is left over between the tabs.
        val childWidth = (MeasureSpec.getSize(widthMeasureSpec) - outerMargin * 2 - innerMargin * 2) / 3
        homeTab.measure(childWidth.exactSpec, homeTab.layoutParams.height.exactSpec)
        forYouTab.measure(childWidth.exactSpec, forYouTab.layoutParams.height.exactSpec)
        mineTab.measure(childWidth.exactSpec, mineTab.layoutParams.height.exactSpec)
        divider.measureChild()
        setMeasuredDimension(widthMeasureSpec.exactSpec, heightMeasureSpec.exactSpec)
    }

    fun setOnTabSelectListener(changeBlock: SelectionChangeBlock) = setSelectionChangeListener(changeBlock)

    fun setSelectionChangeListener(changeBlock: SelectionChangeBlock) {
        selectionListener = changeBlock
    }

    /**
     * index must be 0 to 2, or tabViews[index] throws IndexOutOfBoundsException; choosing the
     * current tab again still calls the listener, with the repeat flag true.
     */
    fun selectTab(index: Int) {
        setSelectedItemView(tabViews[index])
        refreshSelectedStates()
        notifySelectionChanged(selectedIndex)
    }

}
