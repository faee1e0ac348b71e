/*
 * Shows the signed-in user's coin history as a list. initViews sets up the RecyclerView with a
 * divider, a linear layout and a single row type. onBind fills each row's name, its coin amount
 * through the add_coins string, and its formatted time. initData then runs a coroutine tied to the
 * activity lifecycle that requests a JSON array for SessionCounter.userId. It turns each element
 * into a CoinsRecordBean and assigns the list as the adapter's models, which triggers those
 * bindings.
 */
package com.fentalix.beetsshort.ui.mine

import androidx.lifecycle.lifecycleScope
import com.drake.brv.utils.models
import com.drake.net.Get
import com.hjq.language.MultiLanguages
import com.fentalix.beetsshort.AppApplication
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ui.base.BaseActivity
import ui.binding.ActivityCoinsRecordBinding
import ui.binding.CoinsRecordBinding
import com.fentalix.beetsshort.util.sp.SessionCounter
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.launch
import model.CoinsRecordBean
import com.drake.brv.utils.divider
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import org.json.JSONArray

class CoinsRecordActivity : BaseActivity<ActivityCoinsRecordBinding>() {

    /**
     * The date format uses the app's chosen language rather than the system locale. Record times
     * are passed to Date(long), so they are read as epoch milliseconds.
     */
    private val dateFormat =
        SimpleDateFormat("yyyy-MM-dd HH:mm", MultiLanguages.getAppLanguage(AppApplication.appContext))

    override fun initViews() {
        binding.backIcon.setOnClickListener {
            finish()
        }
        binding.recyclerView.divider {
            setDrawable(R.drawable.sp_4)
            setShowLast(false)
        }.linear().setup {
            addType<CoinsRecordBean>(R.layout.item_coins_record)
            onBind {
                val model = getModel<CoinsRecordBean>()
                val binding = getBinding<CoinsRecordBinding>()
                binding.tvName.text = model.name
                binding.tvCoins.text = getString(R.string.add_coins, "${model.coins}")
                binding.tvTime.text = dateFormat.format(Date(model.time))
            }
        }
    }

    override fun initObservers() {
    }

    override fun initData() {
        // the app server's record of the user's coins, newest first
        lifecycleScope.launch {
            // Any request or parsing failure becomes null and ends the coroutine early, so the
            // list stays empty and no error is shown.
            val list = runCatching {
                Get<JSONArray>("/gamebridge/video/app/coins_record") { param("user_id", SessionCounter.userId) }.await()
            }.getOrNull() ?: return@launch
            // Rows keep the server array's order; an empty array yields an empty list.
            binding.recyclerView.models = (0 until list.length()).map {
                list.getJSONObject(it).run { CoinsRecordBean(getString("name"), getInt("coins"), getLong("time")) }
            }
        }
    }

    override fun createBinding(): ActivityCoinsRecordBinding {
        return ActivityCoinsRecordBinding.inflate(layoutInflater)
    }
}
