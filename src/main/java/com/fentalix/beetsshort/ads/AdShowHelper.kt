/*
 * Sets up an ad SDK and a preload manager, then decides for each app scene whether to show a
 * preloaded interstitial, rewarded, native or splash ad, and which one. initAds starts the SDK,
 * registers a native layout and builds placements from the stored ad-id config. startAdPreload
 * must run after that to begin loading. The show methods look up placements by the fixed keys
 * "int_ad", "reward_ad", "native_ad" and "splash_session_ad". They gate each scene with free
 * counts and time intervals kept in AdConfig, PushSpManager and MVVideoConfig, and compare each
 * placement's revenue to pick a format. Outcomes reach callers through AdEventListener subclasses.
 */
package com.fentalix.beetsshort.ads

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.blankj.utilcode.util.ToastUtils
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.util.mmkv.AdConfig
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig
import com.fentalix.beetsshort.util.sp.PushSpManager
import com.seldevio.ads.ad.AdLayout
import com.seldevio.ads.ad.AdLayoutRegistry
import com.seldevio.ads.ad.FullscreenFlagAd
import com.seldevio.ads.ad.FullscreenParamsAd
import com.seldevio.ads.ad.ViewContainerAd
import app.model.AdIdConfig
import app.popup.LoadingDialog
import logging.AppLogger
import max.model.AdCallback
import max.model.AdScenes
import max.model.AdRequestParams
import max.model.AdType
import max.model.AdUnit
import max.model.LoadCallback
import max.model.MediationProvider
import app.preload.PreloadManager
import app.ads.report.AdFormat
import app.ads.report.AdReporter
import app.ads.report.AdTracker
import max.bridge.AdSdkInitializer
import java.util.HashMap
import java.util.concurrent.TimeUnit

object AdShowHelper {

    fun noop() {

    }

    /**
     * initListener runs only when the SDK's init callback fires. Layout registration, preload
     * setup and placement building all happen right away, without waiting for that callback.
     */
    fun initAds(context: Context, isDebugMode: Boolean, googleAdId: String, initListener: (() -> Unit)? = null) {
        AdSdkInitializer.initialize2(
            context, "YOUR_SDK_KEY",
            isDebugMode, googleAdId,
        ) {
            initListener?.invoke()
        }

        // Registers the layout under the name "fullNative" for MAX and binds each native asset
        // (icon, title, advertiser, body, media, options, call to action) to a view id in that
        // layout.
        AdLayoutRegistry.apply {
            putLayout("fullNative", MediationProvider.MAX, AdLayout(R.layout.layout_auto_video_native_max).apply {
                iconViewId = R.id.view_id_icon
                titleViewId = R.id.view_id_title
                advertiserViewId = R.id.view_id_advertise
                bodyViewId = R.id.view_id_content
                mediaViewId = R.id.view_id_media
                optionsViewId = R.id.view_id_options
                callToActionViewId = R.id.view_id_action
            })
        }

        // Only the application context is handed on, so the preload manager never holds on to the
        // Activity or other context passed in.
        PreloadManager.setAppContext(context.applicationContext)
        PreloadManager.setListener(AdReporter)

        // Placements must exist before the reload interval is applied and before startAdPreload
        // calls PreloadManager.start.
        loadAdConfig()
        applySceneConfig()
    }

    /**
     * 按热启动开屏配置移除开屏广告位，并启动预加载
     */
    fun startAdPreload() {
        AppLogger.info("start_ad_hotSplashAdShowLogic=${AdConfig.hotSplashAdShowLogic}")
        // Logic value 1 drops both splash placements before loading starts. buildAdConfigs adds
        // "splash_session_ad" only for values 0 and 2, so the two checks agree.
        if (AdConfig.hotSplashAdShowLogic == 1) {
            PreloadManager.removePlacement("splash_start_ad")
            PreloadManager.removePlacement("splash_session_ad")
        }
        PreloadManager.start()
    }

    /**
     * 应用预加载场景配置
     */
    fun applySceneConfig() {
        // The reload interval comes from PushSpManager, so it can be re-applied on its own after
        // that value changes.
        PreloadManager.setReloadInterval(PushSpManager.getReloadInterval())
    }

    /**
     * 广告配置加载
     */
    fun loadAdConfig() {
        // A missing stored config falls back to AdIdConfig.DEFAULT, so placements are always built
        // from some id set.
        val adConfig = AdConfig.adIdConfig ?: AdIdConfig.DEFAULT
        buildAdConfigs(adConfig)
    }

    /**
     * 构建广告Config
     */
    private fun buildAdConfigs(adIdConfig: AdIdConfig) {
        // 插页优先级
        val priorMax = adIdConfig.maxInterstitialIdList?.map { AdUnit("int_max_${it.priority}", it.priority, it.id, MediationProvider.MAX) }

        // 激励优先级
        val priorMaxReward = adIdConfig.maxRewardIdList?.map { AdUnit("reward_max_${it.priority}", it.priority, it.id, MediationProvider.MAX) }

        // 开屏优先级
        val priorMaxSession = adIdConfig.maxOpenSessionIdList?.map { AdUnit("appopen_session_max_${it.priority}", it.priority, it.id, MediationProvider.MAX) }

        // Each id list maps to AdUnits named by a prefix plus priority, so an entry with priority
        // 2 becomes "appopen_start_max_2". A null list gives null here, and its scene is then
        // skipped.
        val priorMaxOpen = adIdConfig.maxOpenIdList?.map { AdUnit("appopen_start_max_${it.priority}", it.priority, it.id, MediationProvider.MAX) }

        // 原生优先级
        val priorMaxNative = adIdConfig.maxNativeIdList?.map { AdUnit("native_max_${it.priority}", it.priority, it.id, MediationProvider.MAX) }

        // The third argument is derived from the unit count: interstitial uses size + 1, reward
        // and splash use size, and native uses size + 5. For example, three interstitial ids give
        // 4 and three native ids give 8.
        val configInt = priorMax?.let { AdScenes("int_ad", AdType.INTERSTITIAL, it.size + 1, it) }
        // The reward scene is the only one whose selected flag is set here.
        val configReward = priorMaxReward?.let { AdScenes("reward_ad", AdType.REWARD, it.size, it) }?.apply {
            selected = true
        }

        val configList = mutableListOf<AdScenes>().apply {
            configInt?.let { add(it) }
            configReward?.let { add(it) }
            // The session splash placement is only added when the hot-splash logic is 0 or 2,
            // matching startAdPreload, which removes it for value 1.
            if (AdConfig.hotSplashAdShowLogic == 0 || AdConfig.hotSplashAdShowLogic == 2) {
                priorMaxSession?.let { add(AdScenes("splash_session_ad", AdType.SPLASH, it.size, it)) }
            }
            priorMaxNative?.let { add(AdScenes("native_ad", AdType.NATIVE, it.size + 5, it)) }
        }

        // Placements are added in the order interstitial, reward, session splash, native. Any
        // whose id list was null is left out.
        PreloadManager.addPlacements(configList)
    }

    /**
     * 是否有原生广告可填充
     */
    fun isNativeAdReady(): Boolean {
        // A missing placement counts as not ready instead of throwing.
        val ready = PreloadManager.getPlacement("native_ad")?.isReady() ?: false
        AppLogger.debug("isNativeAdReady, isReady = $ready")
        return ready
    }

    /**
     * 是否有激励广告可展示
     */
    fun isAnyRewardReady(scenesId: String): Boolean {
        // Either a ready reward or a ready interstitial counts. The reward flows may fall back to
        // an interstitial through showRewardAd's priority check or the revenue comparison.
        val isRewardReady = PreloadManager.getPlacement("reward_ad")?.isReady() ?: false
        val isIntReady = PreloadManager.getPlacement("int_ad")?.isReady() ?: false
        val isReady = isRewardReady || isIntReady
        AppLogger.debug("isRewardReady=${isRewardReady}_isIntReady=${isIntReady}_isReady=$isReady")
        if (!isReady) AdTracker.trackSceneReach(AdFormat.RewardedVideo, scenesId, "not_show_not_ready")
        return isReady
    }

    /**
     * 加载开屏广告
     */
    fun showSplashAd(sceneId: String, timeout: Long, listener: LoadCallback?) {
        // If the splash placement was never added or was removed, nothing loads and the listener
        // is never called.
        PreloadManager.getPlacement("splash_session_ad")
            ?.let { it.load(sceneId, timeout, listener) }
    }

    /**
     * 加载原生广告
     */
    fun loadNativeAd(scenesId: String, listener: ((Boolean) -> Unit)?) {
        PreloadManager.getPlacement("native_ad")?.let {
            // The load timeout comes from PushSpManager, and the plain Boolean listener is wrapped
            // before being passed as the load callback.
            it.load(scenesId, PushSpManager.getLoadTimeout(), ShowResultCallback(listener))
        }
    }

    /**
     * 加载激励广告
     */
    fun loadRewardAd(scenesId: String, listener: (Boolean) -> Unit) {
        PreloadManager.getPlacement("reward_ad")?.let {
            it.load(scenesId, PushSpManager.getLoadTimeout(), ShowResultCallbackCopy(listener))
        }
    }

    /**
     * 预加载插屏广告
     */
    fun preloadInterstitial() {
        // Loads under the scene id "preload" with no callback, only to warm the interstitial
        // placement.
        PreloadManager.getPlacement("int_ad")?.load("preload", PushSpManager.getLoadTimeout(), null)
    }

    /**
     * 详情解锁广告
     */
    fun showDetailAdUnlock(activity: Activity, listener: AdEventListener) {
        // When the compare flag is off, native revenue stays 0.0. Native can then never win,
        // because it has to be strictly greater than both other revenues.
        val nativeRevenueCompare = PushSpManager.getNativeListAdRevenueCompare()
        AppLogger.debug("showAdUnlockEp, nativeListRevenueCompare = $nativeRevenueCompare")
        val nativeRevenue = if (nativeRevenueCompare) PreloadManager.getPlacement("native_ad")?.getRevenue(6)
            ?: 0.0 else 0.0
        val instRevenue = PreloadManager.getPlacement("int_ad")?.getRevenue(1) ?: 0.0
        val rewardRevenue = PreloadManager.getPlacement("reward_ad")?.getRevenue(1) ?: 0.0
        AppLogger.debug("showAdUnlockEp, nativeRevenue = $nativeRevenue ")
        AppLogger.debug("showAdUnlockEp, instRevenue = $instRevenue ")
        AppLogger.debug("showAdUnlockEp, rewardRevenue = $rewardRevenue ")

        // Only interstitial and reward revenue decide this path. With native 0.5, interstitial 0
        // and reward 0, the loading flow still runs and native is ignored.
        if (instRevenue == 0.0 && rewardRevenue == 0.0) {
            // isClose lets a late load result be ignored once the user has closed the loading
            // dialog. In that case onAdNotReady has already been sent from the close callback.
            var isClose = false
            LoadingDialog(activity) {
                AdTracker.trackSceneReach(AdFormat.RewardedVideo, "detail_ad_unlock", "not_show_close_loading_pop")
                isClose = true
                listener.onAdNotReady()
            }.apply {
                show()
                loadRewardAd("detail_ad_unlock") {
                    if (!isClose) {
                        dismiss()
                        if (it) {
                            // After a successful load, showRewardAd still picks between reward and
                            // interstitial by unit priority.
                            showRewardAd(activity, false, "detail_ad_unlock", LoadFailToastListener(listener))
                        } else {
                            AdTracker.trackSceneReach(AdFormat.RewardedVideo, "detail_ad_unlock", "not_show_time_out")
                            ToastUtils.showShort(R.string.reward_loading_failed)
                        }
                    }
                }
            }
            return
        }

        when {
            // All comparisons are strict, so ties fall to the reward ad. With native 0.4,
            // interstitial 0.4 and reward 0.1, neither of the first two branches matches and the
            // reward path runs.
            nativeRevenue > instRevenue && nativeRevenue > rewardRevenue -> FullScreenNativeAd.open(activity, "detail_ad_unlock", listener)
            instRevenue > nativeRevenue && instRevenue > rewardRevenue -> {
                showInterstitial(activity, "detail_ad_unlock", null, null, NotReadyToastListener(listener))
            }

            else -> showReadyRewardAd(activity, true, "detail_ad_unlock", NotReadyToastDelegate(listener))
        }
    }

    /**
     * 返回关闭详情广告
     */
    fun showOnDetailBack(activity: Activity, scenesId: String = "drama_detail_back"): Boolean {
        // The gates run in this order: display switch, new-user free count, time since
        // PushSpManager.lastCloseTime, then the global interstitial interval. Each blocked path
        // records its own reach reason.
        val log = AppLogger
        val conf = AdConfig
        log.verbose("dramaDetailBackInterAdDisplay=${conf.isDramaDetailBackInterAdDisplay}")
        if (!conf.isDramaDetailBackInterAdDisplay) return false
        val configShowCount = conf.dramaDetailBackInterAdFreeCount
        var currentShowCount = PushSpManager.getDetailBackShowCount()
        log.verbose("showWithDetailBack, showCount = $currentShowCount, configCount = $configShowCount")
        // The counter grows only while protection holds. With a free count of 2, the first two
        // back presses store 1 and 2 and return false, and the third goes on to the interval
        // checks.
        if (currentShowCount < configShowCount) {
            currentShowCount++
            PushSpManager.setDetailBackShowCount(currentShowCount)
            AdTracker.trackSceneReach(AdFormat.Interstitial, scenesId, "not_show_new_protect")
            return false
        }
        // Config intervals are in seconds and are converted to milliseconds to compare with
        // currentTimeMillis differences.
        val configInterval = TimeUnit.SECONDS.toMillis(conf.dramaDetailBackInterAdIntervalDuration)
        val interval = System.currentTimeMillis() - PushSpManager.lastCloseTime
        log.verbose("showWithDetailBack, interval = $interval, configInterval = $configInterval")
        if (interval < configInterval) {
            AdTracker.trackSceneReach(AdFormat.Interstitial, scenesId, "not_show_same_scene")
            return false
        }
        // True means a show was attempted after the global interval passed. showInterstitial can
        // still report onAdNotReady if no ad is ready.
        return showInterstitialWithInterval(activity, scenesId, SplashTimeListener())
    }

    /**
     * 切换Tab页广告 - 需考虑新手保护期、间隔时间
     */
    fun showWithChangeTab(activity: Activity): Boolean {
        // Uses the same free-count, per-scene interval and global interval gates as
        // showOnDetailBack, but with counters and the last show time kept in AdConfig.
        if (!AdConfig.isSwitchMainTabAdShow) {
            return false
        }
        val configShowCount = AdConfig.switchMainTabAdFreeCount
        var currentShowCount = AdConfig.switchMainTabAdHasShowCount
        AppLogger.verbose("showWithChangeTab, showCount=$currentShowCount, configCount=$configShowCount")
        if (currentShowCount < configShowCount) {
            currentShowCount++
            AdConfig.switchMainTabAdHasShowCount = currentShowCount
            AdTracker.trackSceneReach(AdFormat.Interstitial, "click_tab", "not_show_new_protect")
            return false
        }
        val configInterval = TimeUnit.SECONDS.toMillis(AdConfig.switchMainTabAdIntervalDuration)
        // The per-scene interval is measured from AdConfig.switchMainTabAdLastShowTime, which this
        // method reads but does not set.
        val interval = System.currentTimeMillis() - AdConfig.switchMainTabAdLastShowTime
        AppLogger.verbose("showWithChangeTab, interval=$interval, configInterval=$configInterval")
        if (interval < configInterval) {
            AdTracker.trackSceneReach(AdFormat.Interstitial, "click_tab", "not_show_same_scene")
            return false
        }
        return showInterstitialWithInterval(activity, "click_tab", AppOpenTimeListener())
    }

    /**
     * 播放广告 - 需考虑新手保护期、展示次数
     */
    fun showOnVideoPlay(activity: Activity, onPipCloseListener: (() -> Unit)? = null) {
        // Only the display switch and the free count gate this scene. Unlike the tab and
        // detail-back scenes, it calls showInterstitial directly and skips the global interval
        // check.
        if (AdConfig.isDramaStartPlayDisplay.not()) return
        AppLogger.verbose("showWithVideoPlay")
        val configShowCount = AdConfig.dramaStartPlayFreeCount
        var currentShowCount = AdConfig.dramaStartPlayHasShowCount
        AppLogger.verbose("showWithVideoPlayed, showCount = $currentShowCount, configCount = $configShowCount")
        if (currentShowCount < configShowCount) {
            currentShowCount++
            AdConfig.dramaStartPlayHasShowCount = currentShowCount
            AppLogger.verbose("showWithVideoPlayed, 新手保护期")
            AdTracker.trackSceneReach(AdFormat.Interstitial, "start_play", "not_show_new_protect")
            return
        }
        showInterstitial(activity, "start_play", null, null, CloseCallbackListener(onPipCloseListener))
    }

    /**
     * 在全局间隔时间的约束下展示插页广告 - 间隔满足时返回true
     */
    private fun showInterstitialWithInterval(context: Activity, sceneId: String, listener: AdEventListener): Boolean {
        // The global interval is shared by every scene routed through here and is measured from
        // MVVideoConfig.interstitialIntervalLastShowTime.
        val configInterval = TimeUnit.SECONDS.toMillis(MVVideoConfig.interstitialTimeInterval)
        val interval = System.currentTimeMillis() - MVVideoConfig.interstitialIntervalLastShowTime
        AppLogger.verbose("show, interval=$interval, configInterval=$configInterval")
        if (interval < configInterval) {
            AdTracker.trackSceneReach(AdFormat.Interstitial, sceneId, "not_show_all_scene")
            return false
        }
        showInterstitial(context, sceneId, null, null, VideoCloseTimeListener(listener))
        return true
    }

    /**
     * 展示原生广告
     */
    fun showNativeAd(adContainer: ViewGroup, scenesId: String, extras: HashMap<String, Any>? = null, preloadErrorCode: String? = null) {
        // A null ad, an ad that is not a ViewContainerAd, or one that is not ready are all treated
        // the same way: tracked as not ready, with nothing shown.
        val ad = PreloadManager.getPlacement("native_ad")?.getAd(scenesId)
        AppLogger.debug("showNativeAd, ad = $ad")
        if (ad !is ViewContainerAd || !ad.isReady()) {
            AppLogger.debug("showNativeAd, invalid, return")
            AdTracker.trackSceneReach(AdFormat.Native, scenesId, "not_show_not_ready")
            return
        }
        // The scene id is set on the ad before show, so the shown ad carries the requesting scene.
        ad.sceneId = scenesId

        ad.show(adContainer, extras, scenesId, NativeAdLogListener())
    }

    /**
     * 广告收益比价 - 展示最高收益的广告
     *
     * @param activity 上下文
     * @param scenes 广告唯一场景标识
     * @param listener 广告事件回调
     */
    fun showHigherRevenueAd(activity: Activity, scenes: String, listener: AdEventListener) {
        // Works like showDetailAdUnlock without the native option, comparing only interstitial and
        // reward revenue.
        val instRevenue = PreloadManager.getPlacement("int_ad")?.getRevenue(1) ?: 0.0
        val rewardRevenue = PreloadManager.getPlacement("reward_ad")?.getRevenue(1) ?: 0.0
        AppLogger.debug("广告收益比价, instRevenue = $instRevenue ")
        AppLogger.debug("广告收益比价, rewardRevenue = $rewardRevenue ")

        // If neither placement reports revenue, a reward ad is loaded behind a loading dialog that
        // the user can close. Closing it sends onAdNotReady and makes any later load result be
        // ignored.
        if (instRevenue == 0.0 && rewardRevenue == 0.0) {
            var isClose = false
            LoadingDialog(activity) {
                AdTracker.trackSceneReach(AdFormat.RewardedVideo, scenes, "not_show_close_loading_pop")
                isClose = true
                listener.onAdNotReady()
            }.apply {
                show()
                loadRewardAd(scenes) {
                    if (!isClose) {
                        dismiss()
                        if (it) {
                            showRewardAd(activity, false, scenes, LoadFailToastDelegate(listener))
                        } else {
                            AdTracker.trackSceneReach(AdFormat.RewardedVideo, scenes, "not_show_time_out")
                            ToastUtils.showShort(R.string.reward_loading_failed)
                        }
                    }
                }
            }
            return
        }

        when {
            // Interstitial wins only with strictly higher revenue. Equal revenue, such as 0.2 and
            // 0.2, goes to the reward ad.
            instRevenue > rewardRevenue -> {
                showInterstitial(activity, scenes, null, null, NotReadyCloseListener(listener))
            }

            else -> showReadyRewardAd(activity, true, scenes, NotReadyListenerAlt(listener))
        }
    }

    private fun showRewardAd(context: Activity, isReward: Boolean, sceneId: String, listener: AdEventListener) {
        // A missing placement or ad defaults to priority 100, and the lower number wins.
        // Interstitial 1 against reward 2 shows the interstitial. If both are missing, 100 against
        // 100 takes the reward path, which then reports not ready.
        val rewardPriority = PreloadManager.getPlacement("reward_ad")?.getAd(sceneId)?.priority ?: 100
        val instPriority = PreloadManager.getPlacement("int_ad")?.getAd(sceneId)?.priority ?: 100
        if (instPriority < rewardPriority) {
            showInterstitial(context, sceneId, null, null, CloseReloadListener(listener))
        } else {
            showReadyRewardAd(context, isReward, sceneId, listener)
        }
    }

    private fun showReadyRewardAd(context: Activity, isReward: Boolean, sceneId: String, listener: AdEventListener) {
        // The reward ad must be a FullscreenFlagAd and ready. Otherwise the listener gets
        // onAdNotReady before the reach is tracked.
        val ad = PreloadManager.getPlacement("reward_ad")?.getAd(sceneId)

        // 校验广告有效性
        if (ad !is FullscreenFlagAd || !ad.isReady()) {
            listener.onAdNotReady()
            AdTracker.trackSceneReach(AdFormat.RewardedVideo, sceneId, "not_show_not_ready")
            return
        }
        ad.sceneId = sceneId

        // isReward is passed through to the ad's show call. The loading flows pass false, and the
        // revenue-comparison paths pass true.
        ad.show(context, isReward, ForwardAdCallbackRetry(listener))
    }

    /**
     * 展示插页广告
     */
    fun showInterstitial(activity: Activity, scenes: String, adRequestParams: AdRequestParams? = null, extras: HashMap<String, Any>? = null, listener: AdEventListener) {
        // The interstitial must be a FullscreenParamsAd and ready. The optional request params and
        // extras are only used when it is.
        val ad = PreloadManager.getPlacement("int_ad")?.getAd(scenes)

        // 校验广告有效性
        if (ad !is FullscreenParamsAd || !ad.isReady()) {
            AppLogger.debug("InterstitialAd not ready")
            listener.onAdNotReady()
            AdTracker.trackSceneReach(AdFormat.Interstitial, scenes, "not_show_not_ready")
            return
        }
        AppLogger.debug("InterstitialAd has ready")
        ad.sceneId = scenes

        ad.show(activity, extras, adRequestParams, ForwardAdCallback(listener))
    }

    /**
     * Every callback has an empty body, so subclasses override only what they need. onAdNotReady
     * is not part of AdCallback. It is called by this object when no usable ad is found or the
     * loading dialog is closed.
     */
    abstract class AdEventListener : AdCallback {
        override fun onAdLoaded() {
        }

        override fun onAdShown() {
        }

        override fun onAdError(msg: String) {
        }

        override fun onAdClicked() {
        }

        override fun onAdRewarded() {
        }

        open fun onAdNotReady() {
        }

        /**
         * 广告关闭的透传回调
         */
        override fun onClosed() {
        }
    }
}
