/*
 * Shows a caller-supplied fragment list in a ViewPager2; setFragments replaces the list and
 * refreshes the pager.
 */
package app.recommend.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.blankj.utilcode.util.LogUtils

class RecommendPagerAdapter(
    fragmentManager: FragmentActivity
) : FragmentStateAdapter(fragmentManager) {

    private val fragments = mutableListOf<Fragment>()

    override fun getItemCount() = fragments.size

    override fun createFragment(position: Int): Fragment {
        LogUtils.dTag("RecommendDialogVideoActivity", "Adapter create fragment $position")
        return fragments[position]
    }

    /**
     * An empty list gives 0, avoiding a modulo by zero; otherwise the base id uses position modulo
     * size, so position 4 with 3 fragments gives 1.
     */
    override fun getItemId(position: Int): Long {
        if (fragments.isEmpty()) return 0
        return super.getItemId(position % fragments.size)
    }

    fun setFragments(fragmentList: List<Fragment>) {
        fragments.clear()
        fragments.addAll(fragmentList)
        // Makes the pager re-read the item count and ids.
        notifyDataSetChanged()
    }
}
