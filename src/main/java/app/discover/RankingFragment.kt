/*
 * Shows a ranking page with one child fragment per entry in tabNames, all added at once to a
 * shared container with only one visible at a time. initViews builds the children in array order,
 * adds them, and subscribes to the tab bar. Every index change that is not a reselect goes through
 * selectTab, which records an analytics action and then swaps which child is visible. A page-show
 * event is recorded on first resume, and the other lifecycle overrides only log.
 */
package app.discover

import android.view.View
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.LogUtils
import com.fentalix.beetsshort.R
import analytics.AnalyticsHub
import analytics.EventName
import analytics.ParamKey
import drama.video.BaseFragment
import ui.binding.TabFragmentBinding

class RankingFragment : BaseFragment<TabFragmentBinding>(R.layout.fragment_home_ranking) {

    companion object {
        fun newInstance(): Fragment {
            return RankingFragment()
        }
    }

    /**
     * Filled in tabNames order, so a tab index from layoutTab maps directly to a position in this
     * list.
     */
    private val fragments = mutableListOf<Fragment>()
    private var tabNames = arrayOf("hot", "new")
    /**
     * Reselecting the current tab does nothing, so no analytics action is sent and visibility does
     * not change; only toIndex drives the switch.
     */
    private val onIndexChange = { fromIndex: Int, toIndex: Int, reselect: Boolean, userTrigger: Boolean ->
        LogUtils.dTag("RankingFragment", "observeIndexChange(fromIndex=$fromIndex, toIndex=$toIndex)")
        if (!reselect) {
            selectTab(toIndex)
        }
    }

    override fun initViews() {
        // Index 0 becomes the "hot" tab and index 1 the "new" tab.
        tabNames.forEach {
            fragments += RankingTabs.create(it)
        }
        with(binding) {
            // Adds every child to the container and leaves visible only the one at the tab bar's
            // default index.
            FragmentUtils.add(childFragmentManager, fragments, fragmentContainer.id, layoutTab.tabDefaultIndex)
            layoutTab.observeIndexChange { fromIndex, toIndex, reselect, userTrigger ->
                onIndexChange(fromIndex, toIndex, reselect, userTrigger)
            }
        }
    }

    override fun initListeners() {
        LogUtils.dTag("RankingFragment", "initData")
    }

    override fun initData() {}

    override fun onFirstResume() {
        LogUtils.dTag("RankingFragment", "lazyData")
        // Runs once, on the first resume rather than on every resume.
        AnalyticsHub.track(EventName.RANKING_PAGE_SHOW) {
            putEventString(ParamKey.SHOW, "ranking_page")
        }
    }

    override fun createBinding(view: View): TabFragmentBinding {
        return TabFragmentBinding.bind(view)
    }

    override fun onPause() {
        super.onPause()
        LogUtils.dTag("RankingFragment", "onPause")
    }

    override fun onResume() {
        super.onResume()
        LogUtils.dTag("RankingFragment", "onResume")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogUtils.dTag("RankingFragment", "onDestroyView")
    }

    private fun selectTab(index: Int) {
        AnalyticsHub.track(EventName.RANKING_PAGE_ACTION) {
            // Only index 0 counts as "hot"; any other index, including 1, is recorded as
            // "click_new".
            when (index) {
                0 -> putEventString(ParamKey.ACTION, "click_hot")
                else -> {
                    putEventString(ParamKey.ACTION, "click_new")
                }
            }
        }
        // Shows fragments[index] and hides all the others, so each child keeps its state between
        // switches.
        FragmentUtils.showHide(index, fragments)
    }
}
