package com.fentalix.beetsshort.ui.rewards

import com.blankj.utilcode.util.ToastUtils
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ads.AdShowHelper

class RewardAdListener(val fragment: RewardsFragment) : AdShowHelper.AdEventListener() {
    override fun onClosed() {
        super.onClosed()
    }

    override fun onAdError(msg: String) {
        super.onAdError(msg)
        ToastUtils.zzs(fragment.getString(R.string.reward_ad_is_not_ready_yet))
    }
}
