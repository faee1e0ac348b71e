/*
 * A settings screen. The toolbar back button finishes the activity, and two buttons open
 * WebViewActivity with title and url extras for the terms and the privacy policy. The app version
 * name is shown. The ivAuto view toggles a flag kept in SessionCounter.
 */
package com.fentalix.beetsshort.ui.mine

import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ui.base.BaseActivity
import com.fentalix.beetsshort.util.sp.SessionCounter
import ui.binding.SettingBinding
import intent.startActivity

class SettingActivity : BaseActivity<SettingBinding>() {
    override fun initViews() {
        binding.toolbar.setTitleResource(R.string.setting,View.OnClickListener { v -> finish() })
        binding.btnTermsOfService.setOnClickListener { v ->
            startActivity<WebViewActivity>(
                "title" to "Terms of Service",
                "url" to "https://docs.example/user-agreement"
            )
        }

        binding.btnPrivacyPolicy.setOnClickListener { v ->
            startActivity<WebViewActivity>(
                "title" to "Privacy Policy",
                "url" to "https://docs.example/privacy-policy"
            )
        }
    }

    override fun initObservers() {
        binding.tvVersion.text = getString(R.string.version, AppUtils.getAppVersionName())
        // The view's selected state starts from the stored flag. Each tap then inverts both the
        // view and SessionCounter together, so they stay in step. For example, a stored true shows
        // as selected, and one tap sets both to false.
        binding.ivAuto.isSelected = SessionCounter.isAutoEnabled();
        binding.ivAuto.setOnClickListener {
            if (binding.ivAuto.isSelected) {
                binding.ivAuto.setSelected(false)
                SessionCounter.setAutoEnabled(false)
            } else {
                binding.ivAuto.setSelected(true)
                SessionCounter.setAutoEnabled(true)
            }
        }
    }

    override fun initData() {
    }

    override fun createBinding(): SettingBinding {
        return SettingBinding.inflate(layoutInflater);
    }
}
