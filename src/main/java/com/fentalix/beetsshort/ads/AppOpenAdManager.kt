/*
 * Decides whether to show an ad when the app returns to the foreground, and how.
 * showAppOpenOnForeground takes the started activity, skips the splash screens and hands off to
 * showAppOpen. showAppOpen runs its gates in order: feature switch, new-user free count, per-scene
 * interval, then no other fullscreen ad showing. Once past them, hotSplashAdShowLogic picks a
 * path: 0 shows the cached splash_session_ad at once through showSplashAd, 1 opens
 * HotOpenActivity, and any other value opens AppOpenActivity. Counters, flags and timestamps live
 * in AdConfig and CommonConfig, so they carry over between calls.
 */
package com.fentalix.beetsshort.ads

import android.app.Activity
import android.content.Intent
import android.os.Build
import app.ads.report.AdFormat
import app.ads.report.AdTracker
import app.preload.PreloadManager
import com.fentalix.beetsshort.AppApplication
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ui.splash.AppOpenActivity
import com.fentalix.beetsshort.ui.splash.HotOpenActivity
import com.fentalix.beetsshort.ui.splash.LauncherActivity
import com.fentalix.beetsshort.util.mmkv.AdConfig
import com.fentalix.beetsshort.util.mmkv.CommonConfig
import com.seldevio.ads.ad.FullscreenAd
import max.model.AdCallback
import logging.AppLogger
import extensions.applyDefaults
import extensions.putExtras
import app.lifecycle.ActivityTracker
import java.util.concurrent.TimeUnit

object AppOpenAdManager {

    private fun showAppOpen(activity: Activity) {
        if (!AdConfig.isSwitchAppAdShow) {
            AppLogger.log("前后台切换 广告场景关闭")
            return
        }

        // New user protection
        val newUserProtect = AdConfig.switchAppAdFreeCount
        val showCount = AdConfig.switchAppAdHasShowCount
        // The config value is in seconds, so 30 becomes 30000 ms for the interval comparison
        // below.
        val interval = TimeUnit.SECONDS.toMillis(AdConfig.switchAppAdIntervalDuration)

        AppLogger.log("前后台切换广告_配置间隔时长_${interval}_配置新手保护次数=${newUserProtect}_已经展示次数=${showCount}")

        // Validate before showing
        if (showCount < newUserProtect) {
            // While the stored count is below the free count, each attempt only bumps the count
            // and returns. With a free count of 2, the first two returns are skipped (0→1, 1→2)
            // and the third goes on; after that the count no longer grows.
            AdConfig.switchAppAdHasShowCount = showCount + 1
            AppLogger.log("前后台切换 广告场景 新手保护期")
            return
        }

        // Scene name
        val scenesId = if (CommonConfig.isFloatWindowScenes) {
            "dialog_out"
        } else {
            "switch_app"
        }
        // The float-window flag is cleared before the interval and showing checks, so it marks
        // only one attempt, even one that is then blocked.
        CommonConfig.isFloatWindowScenes = false

        // Interval controller
        if ((System.currentTimeMillis() - AdConfig.switchAppLastShowTime) < interval) {
            // Error tracking
            AdTracker.trackSceneReach(AdFormat.Splash, scenesId, "not_show_same_scene")
            // With a 30000 ms interval and a last show 10 s ago, 10000 < 30000, so the attempt is
            // tracked as not_show_same_scene and dropped.
            AppLogger.log("The app open ad is 在间隔期.")
            return
        }

        // Check if any ad is currently showing
        val isAnyAdShowing = PreloadManager.hasAnyReady(
            listOf("reward_ad", "int_ad", "splash_start_ad", "splash_session_ad")
        )?.isShowing() == true
        // hasAnyReady returns a nullable result; comparing isShowing() with true treats null as
        // nothing showing among the four placements.
        if (isAnyAdShowing) {
            AppLogger.log("The app open ad is showing.")
            return
        }
        if (AdConfig.hotSplashAdShowLogic == 0) {
            AppLogger.log("The app open ad 立即展示")
            showSplashAd(activity, scenesId,
                object : AdShowHelper.AdEventListener() {
                    override fun onClosed() {
                        super.onClosed()
                        // This is the only path in this method that records switchAppLastShowTime,
                        // and only on close. A not-ready or failed show keeps the old time, so the
                        // next return to the foreground can try again at once.
                        AdConfig.switchAppLastShowTime = System.currentTimeMillis()
                    }

                    override fun onAdNotReady() {
                        super.onAdNotReady()
                        AppLogger.log("The app open ad not ready")
                    }
                }
            )
            return
        }
        if (AdConfig.hotSplashAdShowLogic == 1) {
            AppLogger.log("The app open ad 现请求")
            // The scene id is put into the intent as an extra under the key switch_app.
            val extra = arrayOf("switch_app" to scenesId)
            val intent = Intent(activity, HotOpenActivity::class.java)
                .apply {
                    if (extra.isNotEmpty()) {
                        putExtras(*extra)
                    }
                    if (activity == null) {
                        applyDefaults(this)
                    }
                }
            activity.startActivity(intent)
            // overrideActivityTransition exists from API 34. Older versions use
            // overridePendingTransition, which has to follow startActivity to apply to this
            // launch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                activity?.overrideActivityTransition(
                    Activity.OVERRIDE_TRANSITION_OPEN,
                    R.anim.page_fade_in,
                    R.anim.page_fade_out
                )
            } else {
                @Suppress("DEPRECATION")
                activity?.overridePendingTransition(
                    R.anim.page_fade_in,
                    R.anim.page_fade_out
                )
            }
        } else {
            AppLogger.log("The app open ad 现请求 + 缓存")
            val extra = arrayOf("switch_app" to scenesId)
            val intent = Intent(activity, AppOpenActivity::class.java)
                .apply {
                    if (extra.isNotEmpty()) {
                        putExtras(*extra)
                    }
                    if (activity == null) {
                        applyDefaults(this)
                    }
                }
            activity.startActivity(intent)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                activity?.overrideActivityTransition(
                    Activity.OVERRIDE_TRANSITION_OPEN,
                    R.anim.page_fade_in,
                    R.anim.page_fade_out
                )
            } else {
                @Suppress("DEPRECATION")
                activity?.overridePendingTransition(
                    R.anim.page_fade_in,
                    R.anim.page_fade_out
                )
            }
        }
    }

    fun showSplashAd(
        activity: Activity,
        scenesId: String,
        listener: AdShowHelper.AdEventListener
    ) {
        // Only a FullscreenAd that reports ready is shown. Otherwise the listener gets
        // onAdNotReady and a not_show_not_ready reach is tracked.
        val ad = PreloadManager.getPlacement("splash_session_ad")?.getAd(scenesId)
        if (ad != null && ad is FullscreenAd && ad.isReady()) {
            ad.sceneId = scenesId
            ad.show(activity, object : AdCallback {
                override fun onAdLoaded() {
                    listener.onAdLoaded()
                }

                override fun onAdShown() {
                    listener.onAdShown()
                    // Marks AppApplication.isReady once the ad is on screen; clicks and rewards
                    // are not passed on.
                    AppApplication.isReady = true
                }

                override fun onAdError(msg: String) {
                    listener.onAdError(msg)
                }

                override fun onAdClicked() {}
                override fun onAdRewarded() {}
                override fun onClosed() {
                    listener.onClosed()
                }
            })
            return
        }

        listener.onAdNotReady()
        AdTracker.trackSceneReach(AdFormat.Splash, scenesId, "not_show_not_ready")
    }

    fun showAppOpenOnForeground() {
        // A null started activity ends the call with no ad.
        val top = ActivityTracker.startedActivity ?: return
        // The launcher and both splash activities are skipped, so returning onto them never starts
        // a second open-ad flow.
        when (top) {
            is LauncherActivity,
            is HotOpenActivity,
            is AppOpenActivity -> return

            else -> showAppOpen(top)
        }
    }
}
