/*
 * Shows a full-screen page that lists preloaded native ads vertically and reports the outcome to
 * the listener passed to open. open stores that listener in the companion object and starts the
 * activity; initViews then takes ready ads from the "native_ad" placement and, if none are ready,
 * reports an error and finishes at once. Otherwise a countdown reveals the close button when it
 * ends, while a repeating timer appends a newly ready ad every 3 s and scrolls to it until the
 * countdown cancels it. Closing reports a reward, and onDestroy reports the close, destroys every
 * listed ad and clears the listener.
 */
package com.fentalix.beetsshort.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ads.report.AdItem
import app.preload.PreloadManager
import com.drake.brv.BindingAdapter
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ui.base.BaseActivity
import databinding.LayoutFullscreenAdItemBinding
import ui.binding.NativeListBinding
import app.util.AppLogger
import navigation.IntentExtras
import extensions.applyDefaults
import com.fentalix.beetsshort.widget.layoutManager.ScrollSpeedLinearLayoutManger
import com.seldevio.ads.ad.ViewContainerAd
import max.model.DisplayCallback
import com.drake.brv.utils.bindingAdapter
import com.drake.brv.utils.setup

/**
 * 全屏瀑布流原生广告页面
 */
class FullScreenNativeAd : BaseActivity<NativeListBinding>() {

    /**
     * Ads in insertion order; each item's index string is its 1-based position at the moment it
     * was added.
     */
    private var adList = ArrayList<AdItem>()
    private var sceneId = ""
    /**
     * Set once per activity and stored in params, so every ad shown by this page reports the same
     * display_id.
     */
    private var displayId = System.currentTimeMillis().toString()
    /**
     * Shared by every bind: bindAd overwrites "position" before each show2 call, so the map only
     * holds the most recent bind's position.
     */
    private val params = hashMapOf<String, Any>("display_id" to displayId)
    /**
     * Selects the 30 s or 5 s countdown and which countdown view is shown; open always passes
     * true.
     */
    private var isReward = false
    private var countdownTimer: CountDownTimer? = null
    private var loopTimer: CountDownTimer? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        // Held statically so the activity started by Intent can reach it; a later open call
        // replaces it, and reset clears it.
        private var listener: AdShowHelper.AdEventListener? = null

        /**
         * 跳转至此页面
         * @param context 上下文
         * @param scenes 场景标识
         */
        fun open(
            context: Context,
            scenes: String,
            listener: AdShowHelper.AdEventListener?
        ) {
            FullScreenNativeAd.listener = listener
            val pairs = arrayOf<Pair<String, Any?>>("params_is_reward" to true, "params_scenes" to scenes)
            val intent = Intent(context, FullScreenNativeAd::class.java)
            if (pairs.isNotEmpty()) IntentExtras.putAll(intent, *pairs)
            if (context !is Activity) applyDefaults(intent)
            context.startActivity(intent)
        }

        private fun reset() {
            listener = null
        }

    }

    override fun createBinding(): NativeListBinding {
        return NativeListBinding.inflate(layoutInflater)
    }

    override fun initData() {
    }

    override fun initObservers() {
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun initViews() {
        // 从 Intent 读取基础参数
        sceneId = intent.getStringExtra("params_scenes") ?: ""
        isReward = intent.getBooleanExtra("params_is_reward", false)
        // 获取子级广告数据
        loadAds()
        // 列表为空表示广告未准备好
        if (adList.isEmpty()) {
            // No ready ad was taken, so the page reports an error and leaves before any timer or
            // list is set up.
            AppLogger.log("finishAd, invoke display failure, listener = $listener")
            listener?.onAdError("ad not ready")
            // Clearing the listener before finish means onDestroy does not also send onClosed for
            // this failed display.
            reset()
            finish()
            return
        } else {
            AppLogger.log("finishAd, invoke display, listener = $listener")
            listener?.onAdLoaded()
        }
        // 设置关闭按钮点击
        binding.ivClose.setOnClickListener(::onCloseClick)
        // Stays hidden until RewardCountdown.onFinish shows it, so the page cannot be closed
        // before the countdown ends.
        binding.ivClose.visibility = View.GONE
        // 显示不同类型的倒计时
        if (isReward) binding.tvCountdownReward.visibility = View.VISIBLE
        else binding.tvCountdownInst.visibility = View.VISIBLE
        // 倒计时与广告刷新逻辑、刷新间隔为 3s
        val scroller = ScrollSpeedLinearLayoutManger(this)
        scroller.applySpeed()
        binding.recyclerAd.layoutManager = scroller
        binding.recyclerAd.setup {
            setupRecycler(this, it)
        }.models = adList
        // Both timers start together; the countdown's onFinish cancels the refresh timer, so ads
        // are only appended while the countdown runs.
        startCountdownTimer()
        startRefreshTimer()
    }

    // 点击关闭，执行关闭动作
    private fun onCloseClick(view: View) {
        finishAd()
    }

    // 设置 RecyclerAdapter 信息，绑定广告处理逻辑
    private fun setupRecycler(stRecyclerAdapter: BindingAdapter, recyclerViewAd: RecyclerView) {
        stRecyclerAdapter.addType<AdItem>(R.layout.layout_fullscreen_ad_item)
        stRecyclerAdapter.onBind {
            bindAd(this)
        }
    }

    private fun bindAd(holder: BindingAdapter.BindingViewHolder) {
        val ad = holder.getModel<AdItem>()
        val viewContainerAd = ad.ad
        val itemBinding = holder.getBinding<LayoutFullscreenAdItemBinding>()
        viewContainerAd.sceneId = sceneId
        // Gets the item's 1-based index string, e.g. "2" for the second ad added.
        params["position"] = ad.index
        viewContainerAd.show2(itemBinding.layoutAdContainer, params, NativeShowCallback())
    }

    // 绑定广告显示/点击监听
    class NativeShowCallback : DisplayCallback {
        override fun onShown() {
            AppLogger.log("showNativeAd, onShown")
        }

        override fun onClick() {
            AppLogger.log("showNativeAd, onClick")
        }

        override fun onShowFailed(msg: String) {
            AppLogger.log("showNativeAd, onShowFailed, msg = $msg")
        }
    }

    // 从缓存中获取广告数据，放入列表中
    private fun loadAds() {
        // Runs while the size is 0 to 3, so at most four ads are taken; it stops early on null or
        // a non-ViewContainerAd, and a non-ready ad is skipped without being added.
        while (adList.size <= 3) {
            val placement = PreloadManager.getPlacement("native_ad")
            val ad = placement?.getAd(sceneId)
            if (ad == null || ad !is ViewContainerAd) {
                break
            }
            if (ad.isReady()) {
                adList.add(AdItem(ad, (adList.size + 1).toString()))
            }
        }
    }

    /**
     * Empty and without super, so the back key does not close the page; only the close button
     * does.
     */
    override fun onBackPressed() {
    }

    // 流程最终点：观看完毕后点击关闭
    private fun finishAd() {
        // onAdRewarded is sent on every close click, whether or not isReward is set; onClosed
        // follows from onDestroy.
        AppLogger.log("finishAd, invoke reward, listener = $listener")
        listener?.onAdRewarded()
        countdownTimer?.cancel()
        countdownTimer = null
        loopTimer?.cancel()
        loopTimer = null
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.log("finishAd, invoke close, listener = $listener")
        listener?.onClosed()
        countdownTimer?.cancel()
        countdownTimer = null
        loopTimer?.cancel()
        loopTimer = null
        // Covers every ad in the list, including those appended by the refresh timer.
        for (item in adList) {
            item.ad.destroy()
        }
        reset()
    }

    private fun startRefreshTimer() {
        // A total of Long.MAX_VALUE makes this tick every 3000 ms until cancelled instead of
        // finishing by itself.
        loopTimer = object : CountDownTimer(Long.MAX_VALUE, 3000) {
            override fun onTick(millisUntilFinished: Long) {
                // 加载新广告
                val placement = PreloadManager.getPlacement("native_ad")
                val ad = placement?.getAd(sceneId)
                if (ad != null && ad is ViewContainerAd && ad.isReady()) {
                    // The index is the new size, e.g. with four ads present the new one gets "5"
                    // at list position 4.
                    adList.add(AdItem(ad, (adList.size + 1).toString()))
                    val lastIndex = adList.size - 1
                    binding.recyclerAd.bindingAdapter.notifyItemInserted(lastIndex)
                    AppLogger.log("add new ad index = $lastIndex")
                    // lastIndex is captured for this tick, so a later insertion does not change
                    // the target of this delayed scroll.
                    mainHandler.postDelayed({
                        // 滚动到最后一条广告
                        binding.recyclerAd.smoothScrollToPosition(lastIndex)
                    }, 200)
                }
                // Requests a preload for this scene on every tick, whether or not an ad was taken.
                PreloadManager.getPlacement("native_ad")?.preload(sceneId, 0, false)
            }

            override fun onFinish() {
            }
        }
        loopTimer?.start()
    }

    private fun startCountdownTimer() {
        // The value is in milliseconds: 30,000 for reward, 5,000 otherwise, ticking once per
        // second.
        val totalSeconds = if (isReward) 30000L else 5000L
        countdownTimer = RewardCountdown(totalSeconds, this)
        countdownTimer?.start()
    }

    private class RewardCountdown(millis: Long, private val ad: FullScreenNativeAd) :
        CountDownTimer(millis, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            // Integer division drops the fraction and +1 rounds up: 29,400 ms left shows 30, and
            // 400 ms shows 1.
            val remainingSeconds = millisUntilFinished / 1000 + 1
            if (ad.isReward) {
                ad.binding.tvCountdownReward.text =
                    ad.getString(R.string.fullscreen_ad_countdown, remainingSeconds)
            } else {
                ad.binding.tvCountdownInst.text = remainingSeconds.toString()
            }
        }

        override fun onFinish() {
            if (ad.isReward) {
                ad.binding.tvCountdownReward.setText(R.string.fullscreen_ad_countdown_finished)
            } else {
                ad.binding.tvCountdownInst.visibility = View.GONE
            }
            ad.binding.ivClose.visibility = View.VISIBLE
            // Stops appending ads once the close button appears.
            ad.loopTimer?.cancel()
        }
    }
}
