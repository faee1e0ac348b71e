/*
 * Fetches a JSON document from Firebase Remote Config and copies changed values into locally
 * stored ad, feature and strategy settings. First access to the object runs init, which creates
 * the Remote Config instance through the lazy delegate and applies fetch settings. fetchConfig
 * starts fetchAndActivate, and on success handleFetchResult calls applyAppConfig. That method
 * reads "app_config" and routes its "adSceneConfig" and "featureConfig" objects to the two update
 * methods, handling "flavorConfig" itself. Each setting is written only when the remote value
 * differs from the stored one; a missing key falls back to the stored value and so leaves it
 * untouched.
 */
package app.remoteconfig

import analytics.AnalyticsHub
import analytics.EventName
import analytics.EventParams
import analytics.ParamKey
import com.blankj.utilcode.util.LogUtils
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.fentalix.beetsshort.util.mmkv.AdConfig
import com.fentalix.beetsshort.util.mmkv.CommonConfig
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig
import java.util.concurrent.TimeUnit
import org.json.JSONObject

object RemoteManager {

    /**
     * getInstance runs on the first read of remoteConfig, and init performs that read, so the
     * instance is created while the object initializes.
     */
    private val remoteConfigLazy = lazy {
        createRemoteConfig()
    }

    private val remoteConfig by remoteConfigLazy

    /**
     * Runs once, on first access to the object. The 3600-second minimum fetch interval means
     * fetches within an hour can be served from cached values instead of the network.
     * setConfigSettingsAsync returns a Task that is not awaited here.
     */
    init {
        val cacheExpiration: Long = TimeUnit.HOURS.toSeconds(1)
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(cacheExpiration)
            .setFetchTimeoutInSeconds(TimeUnit.MINUTES.toSeconds(1))
            .build()
        remoteConfig.setConfigSettingsAsync(configSettings)
    }

    private fun createRemoteConfig(): FirebaseRemoteConfig {
        return FirebaseRemoteConfig.getInstance()
    }

    /**
     * Returns at once; the listener runs later, so stored settings change after this call has
     * returned, and only if the fetch succeeds.
     */
    fun fetchConfig() {
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task -> handleFetchResult(task) }
    }


    /**
     * On failure the exception is only logged, and every stored setting keeps its previous value.
     */
    private fun handleFetchResult(task: Task<*>) {
        if (task.isSuccessful) {
            LogUtils.dTag("RemoteManager", "Remote Config fetched and activated.")
            applyAppConfig()
        } else {
            LogUtils.dTag("RemoteManager", "Failed to fetch Remote Config: ${task.exception}")
        }

    }

    /**
     * Parsing failures, such as text that is not a JSON object, land in the catch and are only
     * logged. Sections applied before the failure stay applied, because each write happens right
     * away.
     */
    private fun applyAppConfig() {
        val configJson =
            remoteConfig.getString("app_config")
        try {
            LogUtils.dTag("RemoteManager", "configJson: $configJson")
            LogUtils.json("SHORT_VIDEO_CONFIG", configJson)
            // Each top-level section is optional: optJSONObject gives null for an absent or
            // non-object key, and the matching let block is skipped.
            val json = JSONObject(configJson)
            val adSceneConfig = json.optJSONObject("adSceneConfig")
            adSceneConfig?.let {
                updateAdSceneConfig(it)
            }
            val featureConfig = json.optJSONObject("featureConfig")
            featureConfig?.let {
                updateFeatureConfig(it)
            }
            val flavorConfig = json.optJSONObject("flavorConfig")
            flavorConfig?.let {
                val commonConfig = CommonConfig
                // optString falls back to the stored name, and takeIf turns an unchanged name into
                // null. For example, with "A" stored, a remote "A" does nothing, while a remote
                // "B" stores "B", sends one STRATEGY_CONFIG event and updates the user property.
                // Repeated fetches of the same name therefore send no further events.
                val newValue = it.optString("name", commonConfig.userStrategyEventName).takeIf { name ->
                    name != commonConfig.userStrategyEventName
                }
                if (newValue != null) {
                    LogUtils.dTag("RemoteManager", "更新配置名称: $newValue")
                    commonConfig.userStrategyEventName = newValue
                    // The name is stored before tracking, so the event and user property always
                    // reflect the value just saved.
                    AnalyticsHub.track(EventName.STRATEGY_CONFIG) {
                        applyTrackName(newValue, this)
                    }
                    AnalyticsHub.updateUserProperties {
                        applyUserSetName(newValue, this)
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.dTag("RemoteManager", "Error parsing ad_scene_config: $e")
        }
    }

    /**
     * Adds the new strategy name to the STRATEGY_CONFIG event under ParamKey.NAME.
     */
    private fun applyTrackName(newValue: String, eventParams: EventParams) {
        eventParams.putEventString(ParamKey.NAME, newValue)
    }

    /**
     * Sets the same name as a user property under ParamKey.STRATEGY_CONFIG.
     */
    private fun applyUserSetName(newValue: String, eventParams: EventParams) {
        eventParams.putEventString(ParamKey.STRATEGY_CONFIG, newValue)
    }

    /**
     * Every field here uses one pattern: read with opt*, using the stored value as the default;
     * turn an equal value into null with takeIf; then log and write through let. For example, with
     * adProtectCount stored as 3, a remote 5 stores 5, while a missing key yields 3 and writes
     * nothing. org.json's optInt and optBoolean also return the default for values of the wrong
     * type that cannot be coerced.
     */
    private fun updateAdSceneConfig(json: JSONObject) {
        LogUtils.dTag("RemoteManager", "update ad scene config start...")
        val launchScene = json.optJSONObject("launchScene")
        launchScene?.let {
            val adConfig = AdConfig
            // In launchScene, "adEnabled" controls isDramaSplashAdShow; guideScene reuses the same
            // key name for a different setting.
            val adEnabled = it.optBoolean("adEnabled", adConfig.isDramaSplashAdShow)
                .takeIf { value -> value != adConfig.isDramaSplashAdShow }
            adEnabled?.let { value ->
                LogUtils.dTag("RemoteManager", "更新启动页开屏广告开关: $value")
                adConfig.isDramaSplashAdShow = value
            }
            val loadType = it.optInt("adLoadType", adConfig.hotSplashAdShowLogic)
                .takeIf { value -> value != adConfig.hotSplashAdShowLogic }
            loadType?.let { value ->
                LogUtils.dTag("RemoteManager", "更新开屏广告加载方式: $value")
                adConfig.hotSplashAdShowLogic = value
            }
            val adProtectCount = it.optInt("adProtectCount", adConfig.dramaSplashAdShowFreeCount)
                .takeIf { value -> value != adConfig.dramaSplashAdShowFreeCount }
            adProtectCount?.let { value ->
                LogUtils.dTag("RemoteManager", "更新启动页开屏广告保护次数: $value")
                adConfig.dramaSplashAdShowFreeCount = value
            }
        }
        val guideScene = json.optJSONObject("guideScene")
        guideScene?.let {
            val adConfig = AdConfig
            // This is the only key read from guideScene, and it maps to
            // isMvDramaTagPageNativeShow.
            val showNativeAd = it.optBoolean("adEnabled", adConfig.isMvDramaTagPageNativeShow)
                .takeIf { value -> value != adConfig.isMvDramaTagPageNativeShow }
            showNativeAd?.let { value ->
                LogUtils.dTag("RemoteManager", "更新引导页原生广告开关: $value")
                adConfig.isMvDramaTagPageNativeShow = value
            }
        }
        // mainScene carries the most fields: the tab-switch ad switch, interval and protect count,
        // the banner switch, and the recommendation popup daily limit and interval.
        val mainScene = json.optJSONObject("mainScene")
        mainScene?.let {
            val adConfig = AdConfig
            val newValue = it.optBoolean("tabSwitchAdEnabled", adConfig.isSwitchMainTabAdShow)
                .takeIf { value -> value != adConfig.isSwitchMainTabAdShow }
            newValue?.let { value ->
                LogUtils.dTag("RemoteManager", "更新首页 tab 切换广告开关: $value")
                adConfig.isSwitchMainTabAdShow = value
            }
            // optLong truncates fractional numbers, so a remote 1.9 would be stored as 1.
            val interval = it.optLong("tabSwitchAdIntervalTime", adConfig.switchMainTabAdIntervalDuration)
                .takeIf { value -> value != adConfig.switchMainTabAdIntervalDuration }
            interval?.let { value ->
                LogUtils.dTag("RemoteManager", "更新首页 tab 切换广告间隔时间: $value")
                adConfig.switchMainTabAdIntervalDuration = value
            }
            val freeCount = it.optInt("tabSwitchAdProtectCount", adConfig.switchMainTabAdFreeCount)
                .takeIf { value -> value != adConfig.switchMainTabAdFreeCount}
            freeCount?.let { value ->
                LogUtils.dTag("RemoteManager", "更新首页 tab 切换广告保护次数: $value")
                adConfig.switchMainTabAdFreeCount = value
            }
            val bannerAd = it.optBoolean("bannerAdEnabled", adConfig.isMainBannerEnabled)
                .takeIf { value -> value != adConfig.isMainBannerEnabled}
            bannerAd?.let { value ->
                LogUtils.dTag("RemoteManager", "更新首页 banner 广告开关: $value")
                adConfig.isMainBannerEnabled = value
            }
            val dailyLimit = it.optInt("recommendPopupDailyLimit", adConfig.dramaRecommendPopupDailyLimit)
                .takeIf { value -> value != adConfig.dramaRecommendPopupDailyLimit}
            dailyLimit?.let { value ->
                LogUtils.dTag("RemoteManager", "更新推荐视频每日弹窗展示上限次数: $value")
                adConfig.dramaRecommendPopupDailyLimit = value
            }
            val intervalTimeMinutes = it.optLong("recommendPopupIntervalTime", adConfig.dramaRecommendPopupInterval)
                .takeIf { value -> value != adConfig.dramaRecommendPopupInterval}
            intervalTimeMinutes?.let { value ->
                LogUtils.dTag("RemoteManager", "更新推荐视频弹窗最小展示间隔分钟数: $value")
                adConfig.dramaRecommendPopupInterval = value
            }
        }

        // detailScene covers pause ads, ads when playback starts (switch, protect count, interval
        // count) and ads on leaving the detail page (switch, protect count, interval time).
        val detailScene = json.optJSONObject("detailScene")
        detailScene?.let {
            val adConfig = AdConfig
            val dramaPauseShow = it.optBoolean("pauseAdEnabled", adConfig.isDramaPauseShow)
                .takeIf { value -> value != adConfig.isDramaPauseShow}
            dramaPauseShow?.let { value ->
                LogUtils.dTag("RemoteManager", "更新详情页暂停广告开关: $value")
                adConfig.isDramaPauseShow = value
            }
            val dramaStartPlayDisplay = it.optBoolean("playAdEnabled", adConfig.isDramaStartPlayDisplay)
                .takeIf { value -> value != adConfig.isDramaStartPlayDisplay}
            dramaStartPlayDisplay?.let { value ->
                LogUtils.dTag("RemoteManager", "更新剧集播放时广告开关: $value")
                adConfig.isDramaStartPlayDisplay = value
            }
            val dramaStartPlayFreeCount = it.optInt("playAdProtectCount", adConfig.dramaStartPlayFreeCount)
                .takeIf { value -> value != adConfig.dramaStartPlayFreeCount}
            dramaStartPlayFreeCount?.let { value ->
                LogUtils.dTag("RemoteManager", "更新剧集播放时广告保护次数: $value")
                adConfig.dramaStartPlayFreeCount = value
            }
            val dramaStartPlayIntervalCount = it.optInt("playAdIntervalCount", adConfig.dramaStartPlayIntervalCount)
                .takeIf {value -> value != adConfig.dramaStartPlayIntervalCount}
            dramaStartPlayIntervalCount?.let { value ->
                LogUtils.dTag("RemoteManager", "更新剧集播放时广告间隔次数: $value")
                adConfig.dramaStartPlayIntervalCount = value
            }
            val isDramaDetailBackInterAdDisplay = it.optBoolean("backAdEnabled", adConfig.isDramaDetailBackInterAdDisplay)
                .takeIf {value -> value != adConfig.isDramaDetailBackInterAdDisplay}
            isDramaDetailBackInterAdDisplay?.let { value ->
                LogUtils.dTag("RemoteManager", "更新剧集播放时广告开关: $value")
                adConfig.isDramaDetailBackInterAdDisplay = value
            }
            val dramaDetailBackInterAdFreeCount = it.optInt("backAdProtectCount", adConfig.dramaDetailBackInterAdFreeCount)
                .takeIf { value -> value != adConfig.dramaDetailBackInterAdFreeCount }
            dramaDetailBackInterAdFreeCount?.let { value ->
                LogUtils.dTag("RemoteManager", "更新剧集返回时广告保护次数: $value")
                adConfig.dramaDetailBackInterAdFreeCount = value
            }
            val dramaDetailBackInterAdIntervalDuration = it.optLong("backAdIntervalTime", adConfig.dramaDetailBackInterAdIntervalDuration)
                .takeIf { value -> value != adConfig.dramaDetailBackInterAdIntervalDuration }
            dramaDetailBackInterAdIntervalDuration?.let { value ->
                LogUtils.dTag("RemoteManager", "更新剧集返回时广告间隔时间: $value")
                adConfig.dramaDetailBackInterAdIntervalDuration = value
            }
        }
        // switchScene holds the foreground/background switch ad settings: a switch, a protect
        // count and an interval duration.
        val switchScene = json.optJSONObject("switchScene")
        switchScene?.let {
            val adConfig = AdConfig
            val switchAppAdShow = it.optBoolean("switchAdEnabled", adConfig.isSwitchAppAdShow)
                .takeIf { value -> value != adConfig.isSwitchAppAdShow}
            switchAppAdShow?.let { value ->
                LogUtils.dTag("RemoteManager", "更新前后台广告开关: $value")
                adConfig.isSwitchAppAdShow = value
            }
            val switchAppAdFreeCount = it.optInt("switchAdProtectCount", adConfig.switchAppAdFreeCount)
                .takeIf { value -> value != adConfig.switchAppAdFreeCount }
            switchAppAdFreeCount?.let { value ->
                LogUtils.dTag("RemoteManager", "更新前后台广告切换广告间隔时间: $value")
                adConfig.switchAppAdFreeCount = value
            }
            val switchAppAdIntervalDuration = it.optLong("switchAdIntervalTime", adConfig.switchAppAdIntervalDuration)
                .takeIf { value -> value != adConfig.switchAppAdIntervalDuration }
            switchAppAdIntervalDuration?.let { value ->
                LogUtils.dTag("RemoteManager", "更新前后台广告切换广告间隔时间: $value")
                adConfig.switchAppAdIntervalDuration = value
            }
        }
        // Scenes absent from adSceneConfig are skipped, so this log line is reached even when
        // nothing changed.
        LogUtils.dTag("RemoteManager", "update ad scene config finish...")
    }

    /**
     * Reads flat keys straight from "featureConfig" into MVVideoConfig, following the same
     * compare-then-write pattern as the ad scenes.
     */
    private fun updateFeatureConfig(json: JSONObject) {
        LogUtils.dTag("RemoteManager", "update feature config start...")
        val videoConfig = MVVideoConfig
        val waitTime = json.optInt("launchFinishTime",videoConfig.splashWaitAdTime)
             .takeIf { value -> value != videoConfig.splashWaitAdTime }
        waitTime?.let {
            LogUtils.dTag("RemoteManager", "更新启动页等待时间: $it")
            videoConfig.splashWaitAdTime = it
        }
        val isButterflyBlankPageSwitch = json.optBoolean("guidePageEnabled",videoConfig.isTagPageShow)
            .takeIf { value -> value != videoConfig.isTagPageShow }
        isButterflyBlankPageSwitch?.let {
            LogUtils.dTag("RemoteManager", "更新引导页是否开启: $it")
            videoConfig.isTagPageShow = it
        }
        // The tab index is stored exactly as received.
        val mainPageShowTabIndex = json.optInt("defaultHomeTab",videoConfig.mainPageTabShowPosition)
            .takeIf { value -> value != videoConfig.mainPageTabShowPosition }
        mainPageShowTabIndex?.let {
            LogUtils.dTag("RemoteManager", "更新首页默认tab: $it")
            videoConfig.mainPageTabShowPosition = it
        }
        val autoUnlockEp = json.optBoolean("adAutoUnlockEnabled",videoConfig.isAutoUnlockEp)
            .takeIf {value -> value != videoConfig.isAutoUnlockEp}
        autoUnlockEp?.let {
            LogUtils.dTag("RemoteManager", "更新广告是否自动解锁剧集: $it")
            videoConfig.isAutoUnlockEp = it
        }
        val freeCount = json.optInt("freeEpisodeCount",videoConfig.freeEpCount)
            .takeIf { value -> value != videoConfig.freeEpCount  }
        freeCount?.let {
            LogUtils.dTag("RemoteManager", "更新免费剧集数: $it")
            videoConfig.freeEpCount = it
        }
        // Both episode counts here are plain ints from the remote document, stored without
        // clamping.
        val unLockEpCount = json.optInt("unlockEpisodePerAd",videoConfig.adUnlockEpCount)
            .takeIf { value -> value != videoConfig.adUnlockEpCount }
        unLockEpCount?.let {
            LogUtils.dTag("RemoteManager", "更新观看一次广告解锁剧集数: $it")
            videoConfig.adUnlockEpCount = it
        }
        // optLong truncates fractional numbers here as well.
        val interstitialTimeInterval = json.optLong("interstitialIntervalTime",videoConfig.interstitialTimeInterval)
            .takeIf { value -> value != videoConfig.interstitialTimeInterval }
        interstitialTimeInterval?.let {
            LogUtils.dTag("RemoteManager", "更新插屏广告全局间隔: $it")
            videoConfig.interstitialTimeInterval = it
        }
        LogUtils.dTag("RemoteManager", "update feature config finish...")
    }
}
