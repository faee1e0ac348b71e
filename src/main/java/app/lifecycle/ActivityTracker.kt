/*
 * Keeps app-wide activity state from Application lifecycle callbacks: the resumed activity, the
 * started activity, the set of created activities and a count of started ones. When that count
 * rises from 0, the app is treated as coming to the foreground: the float window is shown, the
 * push show count goes up and an app-open ad is requested. When the count falls back to 0, a back
 * runnable is posted on the main thread after delayMillis. None of this runs until register is
 * called with the Application.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.util.AppLogger
import com.fentalix.beetsshort.AppApplication
import com.fentalix.beetsshort.ads.AppOpenAdManager
import com.fentalix.beetsshort.util.mmkv.CommonConfig
import com.fentalix.beetsshort.util.sp.PushSpManager
import floatwindow.FloatWindowManager

object ActivityTracker {
    /**
     * Set on entry to the foreground and cleared when the delayed back runnable runs, so the
     * foreground work happens once per return from the background.
     */
    var backHandled = false
        private set

    private val backRunnable = Runnable { onMovedBack() }
    var currentActivity: Activity? = null
        private set
    var delayMillis: Long = 0
        private set
    private val handler: Handler

    private val lifecycleCallbacks: ActivityLifecycleAdapter

    private val activities: MutableSet<Activity>

    var startedActivity: Activity? = null
        private set

    /**
     * Counts activities that are started but not yet stopped. A new activity is started before the
     * previous one is stopped, so switching screens keeps this above 0.
     */
    private var startedCount = 0

    private fun onMovedBack() {
        if (backHandled) {
            backHandled = false
        }
        AppLogger.logShortVideo("move back")
        tryShowFloatWindow()
    }

    private fun tryShowFloatWindow() {
        AppLogger.logShortVideo("move back 11")
        // A set ready flag is used up here: it is cleared and the float window checks are skipped
        // this one time.
        if (AppApplication.isReady) {
            AppApplication.isReady = false
            return
        }
        if (FloatWindowManager.isShowing()) {
            AppLogger.logShortVideo("悬浮窗-已有显示")
            return
        }
        if (!CommonConfig.isHasUserEnterMainPage) {
            AppLogger.logShortVideo("悬浮窗-还未进入首页 不展示")
            return
        }
        val lastHotIntervalHours = CommonConfig.hotFloatWindowIntervalDuration
        val lastHotTime = CommonConfig.lastHotFloatWindowShowTime
        // Elapsed milliseconds are compared with the interval value times 1000, so an interval of
        // 60 holds the window back for 60000 ms after the last recorded show.
        if (System.currentTimeMillis() - lastHotTime < lastHotIntervalHours * 1000) {
            AppLogger.logShortVideo("悬浮窗-间隔期")
            return
        }
        val hotFloatMaxShowCount = CommonConfig.hotFloatMaxShowCount
        if (CommonConfig.hotFloatHasShowCount >= hotFloatMaxShowCount) {
            AppLogger.logShortVideo("悬浮窗-超过今日最大展示次数")
        }
    }

    private fun onForeground() {
        // Cancels a back runnable that is still waiting, so a return within delayMillis neither
        // reports moving back nor repeats the foreground work.
        handler.removeCallbacks(backRunnable)
        if (backHandled) {
            return
        }
        backHandled = true
        FloatWindowManager.show();
        PushSpManager.setShowCount(PushSpManager.getShowCount() + 1)
        AppOpenAdManager.showAppOpenOnForeground()
    }

    fun register(application: Application) {
        // Removing the callbacks first stops a repeated register from adding them twice.
        unregister(application)
        application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks)
    }

    fun unregister(application: Application) {
        application.unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks)
    }

    init {
        val hashSet = HashSet<Activity>()
        activities = hashSet
        delayMillis = 0
        handler = Handler(Looper.getMainLooper())
        lifecycleCallbacks = object : ActivityLifecycleAdapter() {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                super.onActivityCreated(activity, bundle)
                hashSet.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                super.onActivityDestroyed(activity)
                hashSet.remove(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                super.onActivityPaused(activity)
                // A pause from an activity other than the current one leaves currentActivity
                // untouched.
                if (currentActivity == null || this@ActivityTracker.currentActivity != activity) {
                    return
                }
                this@ActivityTracker.currentActivity = null
            }

            override fun onActivityResumed(activity: Activity) {
                super.onActivityResumed(activity)
                this@ActivityTracker.currentActivity = activity
            }

            override fun onActivityStarted(activity: Activity) {
                super.onActivityStarted(activity)
                this@ActivityTracker.startedActivity = activity
                // The step from 0 to 1 marks entry to the foreground, and onForeground runs before
                // the count is raised.
                if (startedCount == 0) {
                    onForeground()
                }
                startedCount += 1
            }

            override fun onActivityStopped(activity: Activity) {
                super.onActivityStopped(activity)
                if (startedActivity != null && this@ActivityTracker.startedActivity == activity) {
                    this@ActivityTracker.startedActivity = null
                }
                startedCount -= 1
                if (startedCount == 0) {
                    handler.postDelayed(backRunnable, delayMillis)
                }
            }
        }
    }
}
