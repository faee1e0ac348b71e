/*
 * Hosts the history screen: a toolbar whose back action finishes the activity, and a ViewPager2
 * with two pages, the play list and the follow list. TabLayoutMediator keeps the pager and the
 * tabs in step, and configureTab gives each tab its title.
 */
package com.fentalix.beetsshort.ui.history

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ui.base.BaseActivity
import ui.binding.ActivityHistoryBinding

class HistoryActivity : BaseActivity<ActivityHistoryBinding>() {

    override fun createBinding() = ActivityHistoryBinding.inflate(layoutInflater)

    override fun initViews() {
        binding.toolbar.setTitleResource(R.string.history) { onBackClicked() }
        // 禁用ViewPager2左右滑动切换
        binding.viewPager.isUserInputEnabled = false
        // 设置预加载页数
        binding.viewPager.offscreenPageLimit = 2
        // A null tint keeps the tab icons in their own colours.
        binding.tabs.setTabIconTint(null)
        binding.viewPager.setAdapter(HistoryPagerAdapter(
            listOf(PlayListFragment.create(),FollowListFragment.create()),
            this
        ))
        // The two false flags turn off automatic tab refresh on adapter changes and smooth
        // scrolling, so a tap jumps straight to the page.
        TabLayoutMediator(binding.tabs, binding.viewPager, false, false) { tab, position ->
            configureTab(tab, position)
        }.attach()
    }

    private fun onBackClicked(){
        finish()
    }

    override fun initData() {

    }

    override fun initObservers() {

    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        when(position) {
            0 -> tab.setText(resources.getString(R.string.play_list))
            // Any position beyond 1 also gets the follow-list title.
            1 -> tab.setText(resources.getString(R.string.follow_list))
            else ->  tab.setText(resources.getString(R.string.follow_list))
        }
    }

    /**
     * Both fragments are built up front, and createFragment hands back those same instances by
     * index. getItemCount is the list size, 2 here.
     */
    inner class HistoryPagerAdapter(
        private val fragments: List<Fragment>,
        fa: FragmentActivity
    ) : FragmentStateAdapter(fa) {

        override fun getItemCount(): Int = fragments.size

        override fun createFragment(position: Int): Fragment = fragments[position]
    }
}
