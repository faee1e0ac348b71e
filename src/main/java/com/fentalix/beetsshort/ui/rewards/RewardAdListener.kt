/*
 * Listener that claims the task's reward through the rewards fragment once a rewarded ad pays out.
 */
package com.fentalix.beetsshort.ui.rewards

import com.blankj.utilcode.util.ToastUtils
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ads.AdShowHelper

class RewardAdListener(val fragment: RewardsFragment, val task: String = "signed_extra") : AdShowHelper.AdEventListener() {
    override fun onClosed() {
        super.onClosed()
    }

    override fun onAdRewarded() {
        fragment.claimReward(task)
    }

    /**
     * After the base handling runs, it shows a short toast saying the reward ad isn't ready yet.
     */
    override fun onAdError(msg: String) {
        super.onAdError(msg)
        ToastUtils.showShort(fragment.getString(R.string.reward_ad_is_not_ready_yet))
    }
}
