/*
 * Hosts the rewards screen: it places RewardsFragment.newInstance(true) into flContainer, shows a
 * not-enough-coins toast when launched with "from" set to "unlock", and closes when the back icon
 * is tapped.
 */
package com.fentalix.beetsshort.ui.rewards

import android.text.TextUtils
import com.blankj.utilcode.util.ToastUtils
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ui.base.BaseActivity
import ui.binding.RewardsBinding

class RewardsActivity : BaseActivity<RewardsBinding>() {

    override fun initObservers() {
        val type = intent?.getStringExtra("from")
        // TextUtils.equals returns false when the extra is missing, so no toast appears.
        if (TextUtils.equals(type, "unlock")){
            ToastUtils.showShort(getString(R.string.coins_not_enough_go_get_coins_first))
        }
    }

    override fun initData() {

    }

    override fun initViews() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.flContainer, RewardsFragment.newInstance(true))
            .commit()

        binding.ivBack.setOnClickListener {
            finish()
        }
    }

    override fun createBinding(): RewardsBinding {
        return RewardsBinding.inflate(layoutInflater)
    }
}
