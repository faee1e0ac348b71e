/*
 * Hosts a tab strip over a child container. initData reads the default tab and seeds the list with
 * a DiscoverFragment. lazyData then attaches that list, showing the default tab. Each new
 * selection goes through observeIndexChange into selectTab, which appends a RankingFragment on
 * first visit and shows only the chosen entry. initData must fill selectedIndex and fragments
 * before lazyData reads them, and the search icon opens the search screen with a fade.
 */
package app.discover

import android.content.Intent
import android.os.Build
import android.view.View
import androidx.fragment.app.Fragment
import drama.video.BaseFragment
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.LogUtils
import com.fentalix.beetsshort.R
import extension.debounceClick
import extensions.putExtras as fillExtras
import ui.binding.HomeBinding

/**
 * 首页 Fragment，通过 DslTabLayout 切换子 Fragment
 */
class HomeFragment : BaseFragment<HomeBinding>(R.layout.fragment_home) {
    // 各 tab 对应的 Fragment
    private val fragments = mutableListOf<Fragment>()

    /** 当前选中的 tab index */
    private var selectedIndex = -1

    /** 创建 ViewBinding */
    override fun createBinding(view: View) = HomeBinding.bind(view)

    override fun onDestroyView() {
        super.onDestroyView()
        LogUtils.dTag("HomeFragment", "onDestroyView")
    }

    override fun initData() {
        LogUtils.dTag("HomeFragment", "initData")
        // 获取默认 tab
        selectedIndex = binding.layoutTab.tabDefaultIndex
        // Index 0 holds this fragment; fragments created later by selectTab are appended after it.
        fragments.add(DiscoverFragment.newInstance())
    }

    override fun initView() {
        binding.layoutTab.observeIndexChange { fromIndex, toIndex, reselect, _ ->
            observeIndexChange(fromIndex, toIndex, reselect)
        }
        // 打开搜索页并使用淡入淡出转场
        binding.ivSearch.debounceClick {
            // The array is empty, so no extras are ever added to the intent.
            val pairs = arrayOf<Pair<String, Any?>>()
            val context = this@HomeFragment.context
            val intent = if (context != null) {
                Intent().setClassName(context, "com.fentalix.beetsshort.ui.search.SearchActivity").apply {
                    if (pairs.isNotEmpty()) {
                        fillExtras(*pairs)
                    }
                }
            } else {
                Intent()
            }
            startActivity(intent)
            // From API 34 overrideActivityTransition takes over from the deprecated call; 0
            // selects the open-transition type.
            if (Build.VERSION.SDK_INT >= 34) {
                activity?.overrideActivityTransition(0, R.anim.page_fade_in, R.anim.page_fade_out)
            } else {
                activity?.overridePendingTransition(R.anim.page_fade_in, R.anim.page_fade_out)
            }
        }
    }

    override fun onVisibleHook() {

    }

    override fun lazyData() {
        LogUtils.dTag("HomeFragment", "lazyData")

        // Adds every fragment in the list to the container and shows the one at selectedIndex.
        FragmentUtils.add(childFragmentManager, fragments, binding.fragmentContainer.id, selectedIndex)
    }

    private fun observeIndexChange(
        oldIndex: Int,
        newIndex: Int,
        reselect: Boolean,
    ) {
        // Tapping the current tab again changes nothing.
        if (reselect) {
            return
        }

        LogUtils.dTag("HomeFragment", "observeIndexChange(fromIndex=$oldIndex, toIndex=$newIndex)")

        // 切换 Fragment
        selectTab(newIndex)
    }

    /** 根据 index 切换不同Fragment */
    private fun selectTab(index: Int) {
        selectedIndex = index

        // 空则创建Fragment, 并且添加到列表中
        if (fragments.getOrNull(index) == null) {
            // The new fragment lands at position fragments.size; with only DiscoverFragment
            // present, tab 1 gets index 1.
            val fragment = RankingFragment.newInstance()
            fragments.add(fragment)
            // true adds it hidden; showHide below reveals it and hides the rest.
            FragmentUtils.add(childFragmentManager, fragment, binding.fragmentContainer.id, true)
        }

        // 显示选中的 Fragment
        FragmentUtils.showHide(index, fragments)
    }

    companion object
}
