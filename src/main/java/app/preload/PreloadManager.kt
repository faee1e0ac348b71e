/*
 * Keeps a registry of ad loaders keyed by scene name and has each of them preload again and again
 * on a main-thread handler. Call setAppContext with the Application before start(). start() then
 * registers lifecycle callbacks that keep the last resumed activity as a soft reference, and it
 * runs the first reload pass at once. The first pass uses scene "preload". Every later pass uses
 * "timed_load" and comes reloadInterval after the previous one. hasAnyReady asks the registered
 * loaders for an ad that callers can show.
 */
package app.preload

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import adloader.AdCloseTracker
import adloader.AdLoader
import com.seldevio.ads.ad.FullscreenCallbackAd
import java.lang.ref.SoftReference
import max.model.AdScenes
import app.ads.callback.AdEventCallback

object PreloadManager {
    private var listener: AdEventCallback? = null
    private val placements = HashMap<String, AdCloseTracker>()
    private var appContext: Context? = null
    private var activityRef: SoftReference<Activity>? = null
    private var loadScene: String = "preload"
    /**
     * 7.5 × 60 000 = 450 000 ms, so the default is seven and a half minutes between passes.
     */
    private var reloadInterval: Long = 7.5.times(60 * 1000).toLong()

    /**
     * Walks the map, not the given list, so the HashMap order picks the winner when several names
     * match. It returns the reward ad of the first listed entry whose isShowing() is true, or null
     * if no entry matches or the list is empty.
     */
    fun hasAnyReady(prefetchPlacements: List<String>): FullscreenCallbackAd? {
        placements.forEach { (name, placement) ->
            prefetchPlacements.forEach {
                if (name == it && placement.isShowing()) {
                    return placement.getRewardAd()
                }
            }
        }

        return null
    }

    fun getPlacement(name: String): AdCloseTracker? {
        return placements[name]
    }

    fun removePlacement(placement: String) {
        ShortLog.log("removeLoaderPlacement=" + placement)
        // Removed entries are no longer reached by later reload passes or by hasAnyReady.
        if (placements.isEmpty()) return
        if (placements.containsKey(placement)) {
            placements.remove(placement)
        }
    }

    fun getAppContext(): Context? {
        return appContext
    }

    fun setAppContext(appContext: Context?) {
        this.appContext = appContext
    }

    fun getListener(): AdEventCallback? {
        return listener
    }

    fun setReloadInterval(interval: Long) {
        reloadInterval = interval
    }

    fun setListener(listener: AdEventCallback?) {
        this.listener = listener
    }

    /**
     * A scene name that is already present keeps its existing loader and only gets the new scene
     * via setPlacement; a new name gets a fresh AdLoader.
     */
    fun addPlacement(placement: AdScenes) {
        val adLoader = placements[placement.name]
        if (adLoader == null) {
            placements[placement.name] = AdLoader(placement)
        } else
            adLoader.setPlacement(placement)
    }

    fun addPlacements(placements: List<AdScenes>) {
        placements.forEach {
            addPlacement(it)
        }
    }

    fun setActivityRef(activityRef: SoftReference<Activity>?) {
        this.activityRef = activityRef
    }

    /**
     * With a null appContext no callbacks are registered, but the reload loop still starts. A
     * non-Application context fails the cast. Calling start() again registers the callbacks a
     * second time and restarts the loop from "preload".
     */
    fun start() {
        appContext?.let {
            (it as Application).registerActivityLifecycleCallbacks(
                lifecycleCallbacks
            )
        }
        loadScene = "preload"
        scheduleReload(0)
    }

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {
            setActivityRef(SoftReference(activity))
        }

        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }


    private fun scheduleReload(delay: Long) {
        // Dropping any pending task first keeps at most one reload queued, whoever calls this.
        handler.removeCallbacks(reloadTask)
        handler.postDelayed(reloadTask, delay)
    }

    private val reloadTask: Runnable = Runnable { reloadPlacements() }

    // loads every placement, then repeats on the reload interval
    private fun reloadPlacements() {
        ShortLog.log("manager load, loadScenes = " + loadScene)
        placements?.entries?.forEach {
            // Each loader gets the current scene label, so only the very first pass after start()
            // reports "preload".
            it.value.preload(loadScene, 0, false)
        }
        loadScene = "timed_load"
        scheduleReload(reloadInterval)
    }

    /**
     * Reload passes, and so every preload call, run on the main thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

}
