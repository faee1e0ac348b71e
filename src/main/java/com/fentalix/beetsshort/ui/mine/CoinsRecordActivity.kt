package com.fentalix.beetsshort.ui.mine

import com.hjq.language.MultiLanguages
import com.fentalix.beetsshort.AppApplication
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ui.base.BaseActivity
import ui.binding.ActivityCoinsRecordBinding
import ui.binding.CoinsRecordBinding
import java.text.SimpleDateFormat
import model.CoinsRecordBean
import recycler.divider
import recycler.linear
import recycler.setup

class CoinsRecordActivity : BaseActivity<ActivityCoinsRecordBinding>() {

    private val dateFormat =
        SimpleDateFormat("yyyy-MM-dd HH:mm", MultiLanguages.getAppLanguage(AppApplication.appContext))

    override fun initViews() {
        binding.backIcon.setOnClickListener {
            finish()
        }
        binding.recycler.divider {
            setDrawable(R.drawable.sp_4)
            setShowLast(false)
        }.linear().setup {
            addType<CoinsRecordBean>(R.layout.item_coins_record)
            onBind {
                getModel<CoinsRecordBean>()
                getBinding<CoinsRecordBinding>()
            }
        }
    }

    override fun initObservers() {
    }

    override fun initData() {
    }

    override fun createBinding(): ActivityCoinsRecordBinding {
        return ActivityCoinsRecordBinding.inflate(layoutInflater)
    }
}
