/*
 * Hosts the app's three main tabs in a ViewPager2 driven only by a tab bar, and routes launch and
 * new intents from push and resident notifications to the rewards screen or the player. Each tab
 * switch can show an interstitial unless `autoChangingTab` marks it as a switch made by code, and
 * each switch records analytics with the tab that was left. A screen-on receiver is registered in
 * `initData` and unregistered in `onDestroy`, and an optional banner is loaded into
 * `binding.bannerAd`. Event-bus listeners let other screens finish this activity or switch its
 * tab.
 */
package com.fentalix.beetsshort.ui

import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.SparseArray
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ads.AdShowHelper as AdHelper
import com.fentalix.beetsshort.ads.BiEventName
import com.fentalix.beetsshort.ads.BiEventProperties
import com.fentalix.beetsshort.model.PushItem
import com.fentalix.beetsshort.notification.NotificationHelper
import com.fentalix.beetsshort.ui.base.BaseAdActivity
import com.fentalix.beetsshort.ui.rewards.RewardsActivity
import com.fentalix.beetsshort.util.ScreenBroadcastReceiver
import com.fentalix.beetsshort.util.mmkv.AdSwitchConfig
import com.fentalix.beetsshort.util.mmkv.CommonConfig
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig
import com.fentalix.beetsshort.util.sp.SpManager
import com.google.gson.Gson

import java.math.BigDecimal
import java.math.RoundingMode

import kotlinx.coroutines.launch

import analytics.AnalyticsEvent
import analytics.AnalyticsHub
import analytics.AnalyticsProperty

import ui.binding.MainBinding

import util.holder.EventBus
import eventbus.LifecycleEventScope

import events.FinishMainEvent
import events.SwitchTabEvent

import app.discover.HomeFragment

import ktx.extraDelegate
import ktx.openPlayer

import logging.AppLogger

import me.MeFragment

import shorts.ShortsFragment

import viewmodel.MainViewModel

class MainActivity : BaseAdActivity<MainBinding>() {

    /**
     * Read from the launch intent and defaults to false when the extra is absent; when true,
     * `initViews` shows the "first_inter" interstitial.
     */
    private val showFirstInterAd: Boolean by extraDelegate(this, BooleanExtraReader(null, false))

    private val viewModel by viewModels<MainViewModel>()

    /**
     * Name of the tab last left, kept between switches so the next tab-show event can report where
     * the user came from.
     */
    private var sourceTab = ""

    /**
     * Zero at start, so the first back press always falls in the toast branch.
     */
    private var lastBackPressTime = 0L

    private val screenReceiver = ScreenBroadcastReceiver()

    /**
     * Set just before any tab selection made by code, and cleared by the tab listener on every
     * call, including reselects, so it only covers that one selection.
     */
    private var autoChangingTab = false

    override fun onDestroy() {
        AppLogger.log("onDestroy_main_activity")
        // Pairs with the `registerReceiver` call in `initData`.
        unregisterReceiver(screenReceiver)
        bannerAdView?.destroy()
        backPressCallback.remove()
        binding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Opening from the floating window jumps to the Shorts tab; the flag keeps the tab
        // listener from showing a tab-change ad for it.
        if (intent.getBooleanExtra("openWithFloatWindow", false)) {
            autoChangingTab = true
            binding.tabHost.selectTab(1)
        }
        handleIntent(intent)
    }

    override fun initData() {
        AppLogger.log("initData")
        CommonConfig.setEnteredMain(true)
        trackLaunchEntry()
        // 监听亮屏事件
        val filterScreenReceiver = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
        }
        // Screen-on broadcasts are only delivered to receivers registered at runtime, so this
        // cannot be declared in the manifest.
        registerReceiver(screenReceiver, filterScreenReceiver)
        NotificationHelper.setup()
    }

    override fun initObservers() {
        // key 数组为空时不按 key 过滤事件
        val finishKeys = emptyArray<String>()
        // Listening stops when the activity reaches ON_DESTROY.
        LifecycleEventScope(this, Lifecycle.Event.ON_DESTROY).launch {
            for (event in EventBus.getInstance().channel) {
                val payload = event.payload
                if (payload is FinishMainEvent && (finishKeys.isEmpty() || event.key in finishKeys)) {
                    finish()
                }
            }
        }
        // Empty as well, so every `SwitchTabEvent` is acted on, whatever its key.
        val tabKeys = emptyArray<String>()
        LifecycleEventScope(this, Lifecycle.Event.ON_DESTROY).launch {
            for (event in EventBus.getInstance().channel) {
                val payload = event.payload
                if (payload is SwitchTabEvent && (tabKeys.isEmpty() || event.key in tabKeys)) {
                    switchTab(payload.tabIndex)
                }
            }
        }
    }

    override fun initViews() {
        if (AdSwitchConfig.isBannerEnabled()) {
            loadBannerAd()
        }
        // FLAG_SECURE keeps this window out of screenshots and screen recordings.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        if (showFirstInterAd) {
            AdHelper.showInterstitial(this@MainActivity, "first_inter", listener = FirstInterListener())
        }
        // Tied to this activity's lifecycle, and also removed explicitly in `onDestroy`.
        onBackPressedDispatcher.addCallback(this, backPressCallback)
        setupViewPager()
    }

    override fun createBinding(): MainBinding = MainBinding.inflate(layoutInflater)

    private fun setupViewPager() {
        // 初始化 Fragment 列表
        val fragments = SparseArray<Fragment>().apply {
            put(0, HomeFragment())
            put(1, ShortsFragment())
            put(2, MeFragment())
        }

        binding.viewPager.apply {
            // Swiping is off, so pages change only through the tab bar or `switchTab`.
            isUserInputEnabled = false
            offscreenPageLimit = 4
            adapter = MainPagerAdapter(this@MainActivity, fragments)
            binding.tabHost.setOnTabSelectListener { fromIndex, toIndex, isReselect ->
                LogUtils.iTag(
                    "Tab",
                    "fromIndex: $fromIndex",
                    "toIndex: $toIndex",
                    "reselect: $isReselect",
                    "isAutoChangeTab: $autoChangingTab"
                )
                // A reselect leaves the page where it is, shows no ad and records nothing; it
                // still clears the auto flag.
                if (isReselect) {
                    autoChangingTab = false
                    return@setOnTabSelectListener
                }
                binding.viewPager.setCurrentItem(toIndex, false)
                if (!autoChangingTab) {
                    AdHelper.showWithChangeTab(this@MainActivity)
                }
                autoChangingTab = false
                // A negative `fromIndex` means there was no previous tab, as on the first
                // selection. The page and ad handling above still run, but no analytics or switch
                // count follow.
                if (fromIndex < 0) return@setOnTabSelectListener
                // An index outside 0..2 keeps the previous source name.
                sourceTab = when (fromIndex) {
                    0 -> "homepage"
                    1 -> "shorts_tab"
                    2 -> "me_tab"
                    else -> sourceTab
                }
                when (toIndex) {
                    0 -> AnalyticsHub.track(AnalyticsEvent.HOME_PAGE_SHOW) {
                        putProperty(AnalyticsProperty.SHOW, "homepage")
                        putProperty(AnalyticsProperty.SOURCE, sourceTab)
                    }

                    1 -> AnalyticsHub.track(AnalyticsEvent.SHORTS_TAB_SHOW) {
                        putProperty(AnalyticsProperty.SHOW, "shorts_tab")
                        putProperty(AnalyticsProperty.SOURCE, sourceTab)
                    }

                    2 -> AnalyticsHub.track(AnalyticsEvent.ME_TAB_SHOW) {
                        putProperty(AnalyticsProperty.SHOW, "me_tab")
                        putProperty(AnalyticsProperty.SOURCE, sourceTab)
                    }
                }
                SpManager.onTabSwitched()
            }
            // The default tab is selected by code, so no tab-change ad is shown at startup.
            autoChangingTab = true
            binding.tabHost.selectTab(MVVideoConfig.getDefaultTab())
        }
        val intent = intent
        // Handles the intent that launched the activity; later intents arrive through
        // `onNewIntent`.
        handleIntent(intent)
    }

    private fun switchTab(position: Int) {
        // Moves the pager directly and also selects the tab. The listener then sees an automatic
        // change and skips the ad, and if it is reported as a reselect the flag is still cleared.
        autoChangingTab = true
        binding.viewPager.setCurrentItem(position, false)
        binding.tabHost.selectTab(position)
    }

    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Two presses within 1500 ms send the task to the background instead of finishing the
            // activity. For example, a press at 10000 ms shows the toast, a press at 11000 ms (gap
            // 1000) moves the task back, and one at 12000 ms after 10000 (gap 2000) only shows the
            // toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 1500) {
                lastBackPressTime = System.currentTimeMillis()
                ToastUtils.showShort(getString(R.string.back_toast))
            } else {
                moveTaskToBack(true)
            }
        }
    }

    private val pageChangeCallback = PageChangeLogger()

    private fun handleIntent(intent: Intent): Boolean {
        val isHandled = handleNotificationIntent(intent)
        return isHandled
    }

    private fun handleNotificationIntent(intent: Intent): Boolean {
        // A tapped push opens what it tells of: the rewards page for a check-in, else its saved drama
        val push = intent.getStringExtra("push_content")?.let { Gson().fromJson(it, PushItem::class.java) }
        // A check-in push opens the rewards page even when it also names a drama.
        if (push?.pushType == "check_in") {
            startActivity(Intent(this, RewardsActivity::class.java))
            return true
        }
        // Other pushes open the drama saved under their `playId`. If none is stored, handling
        // falls through to the notification-type check below.
        push?.let { MVVideoConfig.getVideoData(it.playId) }?.let { shortVideo ->
            openPlayer(this@MainActivity, "open_Source" to "push", "SHORT_PLAY_ID" to shortVideo)
            switchTab(1)
            return true
        }
        // Without a push that opens something and without this extra, the intent is not a
        // notification and nothing happens.
        val notificationType: String = intent.getStringExtra("notification_type_key") ?: return false
        LogUtils.iTag("MainActivity", "intent type: $notificationType")
        if (notificationType == "notification_type_resident") {
            // From API 33 the typed `getParcelableExtra` overload is used; older versions only
            // have the untyped one.
            val shortVideo: ShortVideo? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("notification_video_key", ShortVideo::class.java)
            } else {
                intent.getParcelableExtra("notification_video_key")
            }
            LogUtils.iTag("MainActivity", "intent data: $shortVideo")
            if (shortVideo != null) {
                // 处理常驻通知点击数据
                openPlayer(this@MainActivity, "open_Source" to "push", "SHORT_PLAY_ID" to shortVideo)
                switchTab(1)
                return true
            }
        }
        return false
    }

    /**
     * Created only when the banner switch is on, so it stays null otherwise and `onDestroy` skips
     * it.
     */
    private var bannerAdView: MaxAdView? = null

    private fun loadBannerAd() {
        // Create the banner ad view
        bannerAdView = MaxAdView("YOUR_BANNER_AD_UNIT_ID", this)

        // Register ad listeners
        bannerAdView?.setListener(object : MaxAdViewAdListener {
            override fun onAdExpanded(ad: MaxAd) {
            }

            override fun onAdCollapsed(ad: MaxAd) {
            }

            override fun onAdLoaded(ad: MaxAd) {
                // The banner container is shown only once an ad has loaded, with the ad view sized
                // to full width and the x50dp height.
                val margin50 = resources.getDimensionPixelSize(R.dimen.x50dp)
                binding.bannerAd.visibility = View.VISIBLE

                bannerAdView?.let {
                    it.layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        margin50
                    )
                }
                // Clears the container first so a reload never stacks a second ad view.
                binding.bannerAd.removeAllViews()
                binding.bannerAd.addView(bannerAdView)
            }

            override fun onAdDisplayed(ad: MaxAd) {
                AnalyticsHub.track(BiEventName.AD_IMPRESSION) {
                    putString(
                        BiEventProperties.ad_type,
                        "banner"
                    )
                    putString(BiEventProperties.placementId, ad.adUnitId)
                    putString(BiEventProperties.NetworkFirmId, ad.networkName)
                    putString(BiEventProperties.NetworkPlacementId, ad.networkPlacement)
                    putDouble(BiEventProperties.Revenue, ad.revenue)
                    putString(BiEventProperties.CRID, ad.creativeId ?: "")
                    // Building the BigDecimal from the string gives the double's short decimal
                    // form instead of its exact binary expansion.
                    val bigDecimal1 = BigDecimal(ad.revenue.toString())
                    val bigDecimal2 = BigDecimal(1000)
                    // eCPM is revenue per thousand impressions, rounded to six decimals half-even.
                    // For example, revenue 0.0012345678 becomes 1.2345678 and then 1.234568.
                    val revenue: BigDecimal = bigDecimal2.multiply(bigDecimal1).setScale(6, RoundingMode.HALF_EVEN)
                    putFloat(BiEventProperties.Ecpm, revenue.toFloat())
                }
            }

            override fun onAdHidden(ad: MaxAd) {
            }

            override fun onAdClicked(ad: MaxAd) {
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            }

        })

        // Load the ad
        bannerAdView?.loadAd()
    }

    /**
     * Records the startup tab with source "icon". A default tab of 2 records nothing here.
     */
    private fun trackLaunchEntry() {
        when (MVVideoConfig.getDefaultTab()) {
            0 -> AnalyticsHub.track(AnalyticsEvent.HOME_PAGE_SHOW) {
                putProperty(AnalyticsProperty.SHOW, "homepage")
                putProperty(AnalyticsProperty.SOURCE, "icon")
            }

            1 -> AnalyticsHub.track(AnalyticsEvent.SHORTS_TAB_SHOW) {
                putProperty(AnalyticsProperty.SHOW, "shorts_tab")
                putProperty(AnalyticsProperty.SOURCE, "icon")
            }
        }
    }

    /**
     * Hands out the prebuilt fragments from the SparseArray, so keys must run from 0 with no gaps
     * for a pager position to match a key. A missing key would return null where a Fragment is
     * required.
     */
    class MainPagerAdapter(
        fragmentActivity: FragmentActivity,
        private val fragments: SparseArray<Fragment>
    ) : FragmentStateAdapter(fragmentActivity) {

        override fun createFragment(position: Int): Fragment {
            LogUtils.iTag("MainActivity", "首页创建 fragment: $position")
            return fragments[position]
        }

        override fun getItemCount(): Int = fragments.size()
    }

    private companion object
}
