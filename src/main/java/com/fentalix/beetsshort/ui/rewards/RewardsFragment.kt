/*
 * Runs a rewards screen with a daily sign-in strip, a task list of titles, ad-watch tasks and
 * order tasks, and the user's coin balance, all driven by RewardsViewModel LiveData. loadData sets
 * the analytics source from the formActivity argument, subscribes to events and starts the first
 * refresh. bindListeners wires the two BRV recyclers and the check-in button, and observeData
 * pushes each ViewModel update into the views. A CheckInEvent switches the check-in area to its
 * done state and calls viewModel.checkIn 500 ms later, while a later positive coinsReward shows
 * the extra-coins button again.
 */
package com.fentalix.beetsshort.ui.rewards

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.style.AbsoluteSizeSpan
import android.view.View
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.drake.spannable.span.ColorSpan
import com.fentalix.beetsshort.AppApplication
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ads.AdShowHelper
import com.fentalix.beetsshort.ui.mine.CoinsRecordActivity
import analytics.AnalyticsHub
import analytics.EventName
import analytics.ParamKey
import drama.video.BaseFragment
import com.drake.channel.receiveEvent
import databinding.ItemSignBinding
import ui.binding.TaskRewardBinding
import ui.binding.TitleBinding
import ui.binding.TaskItemBinding
import ui.binding.SignInBinding
import extension.debounceClick
import app.util.AppLogger
import app.model.BaseOrderInfo
import model.CheckInEvent
import model.RewardsResetEvent
import model.SignInInfo
import model.TitleInfo
import model.WatchAdConfig
import com.drake.brv.utils.models
import com.drake.brv.utils.setup
import span.highlight
import viewmodel.RewardsViewModel

class RewardsFragment : BaseFragment<SignInBinding>(R.layout.fragment_rewards), View.OnClickListener {
    companion object {

        /**
         * The flag goes into the arguments Bundle so it survives fragment recreation. loadData
         * maps true to "rewards_page" and maps false or a missing key to "rewards_tab".
         */
        fun newInstance(formActivity: Boolean): Fragment {
            return RewardsFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("formActivity", formActivity)
                }
            }
        }
    }

    /**
     * Analytics page label, assigned at the start of loadData. The check-in click handler sends it
     * as ParamKey.PAGE.
     */
    private var source = ""

    /**
     * The ViewModel is scoped to this fragment, so its LiveData outlives view recreation for as
     * long as the fragment instance lives.
     */
    private val viewModel by viewModels<RewardsViewModel>()

    override fun bindView(root: View): SignInBinding {
        return SignInBinding.bind(root)
    }

    override fun loadData() {
        source =
            if (arguments?.getBoolean("formActivity", false) == true) "rewards_page" else "rewards_tab"
        // Only the standalone page logs a show event. The tab instance instead listens for
        // RewardsResetEvent and resets the ViewModel.
        if (source == "rewards_page") {
            AnalyticsHub.track(EventName.REWARDS_PAGE_SHOW) {
                putEventString(ParamKey.SHOW, "rewards_page")
            }
        } else {
            receiveEvent<RewardsResetEvent> {
                viewModel.reset()
            }
        }
        // Show the checked-in state first, then run the check-in after a short delay
        receiveEvent<CheckInEvent> {
            requireBinding().btnCheckIn.isGone = true
            requireBinding().alreadyCheckIn.isGone = false

            requireBinding().alreadyCheckIn.postDelayed({ checkInDelayed() }, 500L)
        }
        viewModel.refresh()
        // Pull-to-refresh reloads through the ViewModel, and the spinner is cleared when the
        // refreshing LiveData emits and stopRefresh runs.
        requireBinding().swipeRefresh.setOnRefreshListener {
            refreshRewards()
        }
    }

    private fun refreshRewards() = viewModel.refresh()

    override fun bindListeners() {
        requireBinding().recyclerSign.setup {
            addType<SignInInfo>(R.layout.item_sign)
            onBind {
                val model = getModel<SignInInfo>()
                val binding = getBinding<ItemSignBinding>()
                binding.tvDay.setText(model.dayString)
                // The reward is prefixed with a plus sign, so newCoins 20 renders as "+20".
                binding.tvCoins.text = "+${model.newCoins}"
                binding.tvTask.text = model.signTaskString
            }
            onClick(R.id.itemSign) {
                val model = getModel<SignInInfo>()
            }
        }
        requireBinding().tvCoins1.setOnClickListener(this)
        // The extra check-in reward is earned by watching an ad in the "signed_extra" scene. This
        // listener is built without a task id, unlike the one used for watch tasks.
        requireBinding().btnCheckIn.debounceClick {
            AnalyticsHub.track(EventName.REWARDS_PAGE_ACTION) {
                putEventString(ParamKey.PAGE, source)
                putEventString(ParamKey.ACTION, "click_checkin_extra")
                putEventString(ParamKey.TASK, "check_extra")
            }

            AdShowHelper.showHigherRevenueAd(
                requireActivity(),
                scenes = "signed_extra",
                listener = RewardAdListener(this@RewardsFragment),
            )
        }
        requireBinding().recycler.setup {
            addType<TitleInfo>(R.layout.item_title)
            addType<BaseOrderInfo>(R.layout.item_task_config)
            addType<WatchAdConfig>(R.layout.item_watch)

            onBind {
                // BRV reports the layout id given to addType as itemViewType, so each branch
                // matches a layout resource.
                when (itemViewType) {
                    R.layout.item_title -> {
                        val item = getModel<TitleInfo>()
                        val binding = getBinding<TitleBinding>()
                        binding.title.text = item.title
                    }

                    R.layout.item_watch -> {
                        val item = getModel<WatchAdConfig>()
                        val binding = getBinding<TaskItemBinding>()
                        // Shows progress inline: name "Watch", done 2 and times 5 render as "Watch
                        // (2/5)".
                        binding.taskName.text = "${item.name} (${item.done}/${item.times})"
                        binding.rightButton.text = getString(R.string.add_coins, "${item.coins}")
                    }

                    R.layout.item_task_config -> {
                        val order = getModel<BaseOrderInfo>()
                        val binding = getBinding<TaskRewardBinding>()
                    }
                }
            }
            onClick(R.id.itemWatch) {
                val item = getModel<WatchAdConfig>()
                // item.id is used both as the ad scene and as the id handed to the listener, tying
                // the ad to this watch task.
                AdShowHelper.showHigherRevenueAd(requireActivity(), item.id, RewardAdListener(this@RewardsFragment, item.id))
            }
            onClick(R.id.itemTask) {
                val order = getModel<BaseOrderInfo>()
            }
        }
    }


    override fun observeData() {
        viewModel.signList.observe(this) {
            // Counts signed entries, so a list of 7 days with 3 signed gives 3. That count is
            // inserted into the string and passed to highlight together with the color and 14dp
            // size spans.
            var signedDays = 0
            for (item in it) {
                if (item.signed) signedDays++
            }

            requireBinding().tvSignedDays.text = highlight(
                getString(
                    R.string.you_have_signed_in_for_1_day_in_total,
                    "$signedDays"
                ),
                "$signedDays"
            ) {
                listOf(ColorSpan(Color.parseColor("#ED5B86")), AbsoluteSizeSpan(14, true))
            }

            requireBinding().recyclerSign.models = it
        }
        viewModel.refreshing.observe(this) {
            stopRefresh(it)
        }
        viewModel.taskList.observe(this) {
            showTaskList(it)
        }
        // The balance comes from application-level LiveData rather than this ViewModel, so any
        // update to AppApplication.coinsData is shown here.
        AppApplication.coinsData.observe(this) {
            requireBinding().tvCoins.text = it.coins.toString()
        }

        viewModel.checkedIn.observe(this) {
            hideCheckInButton(it)
        }

        viewModel.coinsReward.observe(this) {
            showCoinsReward(it)
        }
    }

    private fun stopRefresh(b: Boolean) {
        requireBinding().swipeRefresh.isRefreshing = false
    }

    private fun showTaskList(list: List<Any?>) {
        requireBinding().recycler.models = list
    }

    private fun hideCheckInButton(checkedIn: Boolean) {
        // Only true hides the block. False leaves flCheckIn in whatever state it already has and
        // never shows it again.
        if (checkedIn) {
            requireBinding().flCheckIn.isGone = true
        }
    }


    private fun showCoinsReward(coins: Int) {
        // Zero or negative values change nothing. A value of 30 sets the label from add_coins with
        // "30", shows btnCheckIn and hides alreadyCheckIn, which reverses the toggle made on
        // CheckInEvent.
        if (coins > 0) {
            requireBinding().tvCheckIn.text = getString(R.string.add_coins, "$coins")
            requireBinding().btnCheckIn.isGone = false
            requireBinding().alreadyCheckIn.isGone = true
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvCoins1 -> startActivity(Intent(requireContext(), CoinsRecordActivity::class.java))
        }
    }


    /**
     * Public entry point that forwards the task key to the ViewModel's claimReward.
     */
    fun claimReward(task: String) = viewModel.claimReward(task)

    private fun checkInDelayed(){
        viewModel.checkIn()
    }

    private fun release(){
    }

    /**
     * Reloads sign-in and task data each time the fragment comes back to the foreground, in
     * addition to the refresh made in loadData.
     */
    override fun onResume() {
        super.onResume()

        viewModel.refresh()
    }

    /**
     * Resets the ViewModel state when tracking stops for this fragment.
     */
    override fun stopTracking() {
        viewModel.reset()
        release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Logs a fixed tag each time the view hierarchy is torn down.
        AppLogger.logShortVideo("onDestroyView_rewards_fg")
    }
}
