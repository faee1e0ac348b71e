/*
 * Loads and caches ads for one placement, keeping them in a priority queue with the highest
 * revenue at the head. preload schedules executeAdLoad on the main looper after a delay.
 * executeAdLoad picks the units to request, links them into an AdChain and starts it with a
 * callback that offers each ready ad to the pool. load stores one pending AdLoadCallback.
 * callbackWithCache answers it from the pool head: at once, when an ad arrives, when the chain
 * finishes unsuccessfully, or on timeout. The loading flag blocks a second chain until the first
 * reports it is finished.
 */
package adloader

import android.os.Handler
import android.os.Looper
import app.preload.ShortLog
import com.seldevio.ads.ad.BaseAd
import com.seldevio.ads.ad.FullscreenCallbackAd
import max.model.AdScenes
import max.model.AdType
import max.model.AdUnit
import max.model.LoadCallback as AdLoadCallback
import max.model.MediationProvider
import java.util.PriorityQueue
import kotlin.comparisons.compareValues

class AdLoader(adPlacement: AdScenes) : AdCloseTracker {

    private var placement: AdScenes = adPlacement
    /**
     * Set just before a chain starts and reset only in onFailed; while it is true, executeAdLoad
     * returns early.
     */
    private var loading = false

    /**
     * Holds only the load timeout, so clearing this handler cancels that timeout and nothing else.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Single slot: a second load replaces an unanswered callback without calling it. Cleared once
     * it is answered.
     */
    private var callback: AdLoadCallback? = null

    /**
     * Kept apart from mainHandler so that rescheduling a preload does not cancel a pending
     * timeout, and the reverse.
     */
    private val timeoutHandler = Handler(Looper.getMainLooper())
    private val adCachePool: PriorityQueue<BaseAd> =
        PriorityQueue(11) { o1, o2 -> compareRevenue(o1, o2) }

    override fun preload(sceneId: String, delay: Long, clearDesk: Boolean) {
        log("preload, sceneId = $sceneId")
        if (clearDesk) {
            removeNotReadyAds()
        }
        // Collapses repeated preloads into one run, and the latest delay wins: preload with 3000
        // then preload with 0 runs executeAdLoad once, immediately.
        timeoutHandler.removeCallbacksAndMessages(null)
        timeoutHandler.postDelayed({
            executeAdLoad(sceneId)
        }, delay)
    }

    override fun setPlacement(placement: AdScenes) {
        this.placement = placement
    }

    override fun load(sceneId: String, timeout: Long, loadCallback: AdLoadCallback?) {
        log("load, sceneId = $sceneId")
        callback = loadCallback
        //有广告返回true，没广告返回false
        val ready = callbackWithCache(returnOnFailed = false)
        // The callback was already answered from the cache and cleared, so no request or timeout
        // is needed.
        if (ready) {
            return
        }
        // The request starts with no delay; if nothing arrives in time, onLoadTimeout answers the
        // callback.
        preload(sceneId, 0, false)

        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.postDelayed({ onLoadTimeout(sceneId) }, timeout)

    }

    override fun isReady(): Boolean {
        // Drops stale ads first so the head reflects a ready ad.
        removeNotReadyAds()

        val ad = adCachePool.peek()
            ?: return false

        return ad.isReady()
    }

    override fun getAd(sceneId: String): BaseAd? {
        //每次拿广告前先做清理
        removeNotReadyAds()
        //竞价的时候只查看队列头部，否则取出队列头部
        val ad = if (placement.selected) {
            // In bidding mode the ad stays in the pool; otherwise it is removed and handed to the
            // caller.
            adCachePool.peek()
        } else {
            adCachePool.poll()
        }

        log("fetch, sceneId = $sceneId" + "_ad=$ad")
        if (ad == null) {
            // An empty pool triggers a refill, but this call still returns null.
            preload(sceneId, 0, false)
        }
        return ad
    }

    override fun isShowing(): Boolean {
        // Unlike isReady, this does no cleanup first.
        val ad = adCachePool.peek() ?: return false
        return ad.isShowing()
    }

    override fun getRewardAd(): FullscreenCallbackAd? {
        // Only the head is checked, so this returns null when the head is another kind of ad, even
        // if a later ad matches.
        val ad = adCachePool.peek() ?: return null
        if (ad is FullscreenCallbackAd) {
            return ad
        }
        return null
    }

    override fun getRevenue(num: Int): Double {
        //校验缓存中是否有广告
        if (adCachePool.isEmpty()) {
            return 0.0
        }
        var revenue = 0.0
        //遍历缓存中的广告
        var iterator: Iterator<BaseAd> = adCachePool.sortedByDescending { it.revenue }.iterator()
        var count = 1
        while (iterator.hasNext() && count <= num) {
            val ad = iterator.next()
            if (ad.isReady()) {
                log("calReadyAdRevenue,adCachePool size = ${adCachePool.size}"
                        +"_revenue=${ad.revenue}__placement=${ad.adUnit.name}")
                revenue += ad.revenue()
                count++
            }
        }

        // 如果开启了日志，就去遍历打印
        if (ShortLog.isEnabled().not()){
            return revenue
        }
        // This pass logs in heap iteration order, which is not sorted order.
        iterator = adCachePool.iterator()
        while (iterator.hasNext()) {
            val ad = iterator.next()
            if (ad.isReady()) {
                log("打印缓存池广告数据,cadCachePool size = ${adCachePool.size}"
                        +"_revenue=${ad.revenue}__placement=${ad.adUnit.name}")
            }
        }
        return revenue
    }

    fun getPlacement(): AdScenes {
        return placement
    }

    /**
     * 加载广告，失败或可以等待的缓存广告数量达到目标时才调用回调
     */
    private fun executeAdLoad(sceneId: String) {
        log("executeAdLoad, sceneId = $sceneId, adSize = ${adCachePool.size}")

        // placement.index is the target pool size; if it is 0, nothing is ever loaded.
        if (adCachePool.size >= placement.index) { // 缓存池满
            log("executeAdLoad, sceneId = $sceneId, adCachePool is full, return")
            return
        }

        if (loading) { // 请求中
            log("executeAdLoad, sceneId = $sceneId, current is loading, return")
            return
        }

        // key: adUnitId, value: list cached ad unit
        val cachedAdMap = mutableMapOf<String, MutableList<BaseAd>>()
        adCachePool.forEach {
            val id = it.adUnit.id
            var list = cachedAdMap[id]
            if (list == null) {
                list = mutableListOf()
                cachedAdMap.put(id, list)
            }
            list.add(it)
        }

        var units: MutableList<BaseAd> = buildLoadList(sceneId, cachedAdMap)

        if (units.isEmpty()) {
            log("executeAdLoad, sceneId = $sceneId, request ad unit is empty, return")
            return
        }

        loading = true

        // 构造广告列表的请求关系链
        var start = buildChain(units, sceneId)
        //从链头开始依次请求
        start?.load(createLoadCallback(sceneId))

    }


    private fun buildLoadList(
        sceneId: String,
        cachedAdMap: MutableMap<String, MutableList<BaseAd>>
    ): MutableList<BaseAd> {
        // 需要加载的广告
        val units: MutableList<BaseAd> = mutableListOf()

        // Units are sorted by ascending priority, so lower values are requested first.
        placement.units.sortedWith(UnitComparator()).forEach {

            log("executeAdLoad, AdUnit = $it")

            // placement.selected 是否为竞价的广告
            if (placement.selected) { // 竞价
                val unitList = cachedAdMap[it.id]
                if (unitList == null || unitList.isEmpty()) {
                    log("executeAdLoad, sceneId = $sceneId, add unit $it")
                    val ad = createAd(it)
                    ad?.let { unit -> units.add(unit) }
                }
                return@forEach
            }

            // Waterfall: takes the first placement.index units whose ad is created, whatever is
            // cached. With index 2 and priorities 1, 2, 3, units 1 and 2 are requested.
            if (units.size < placement.index) { // 瀑布流
                val ad = createAd(it)
                ad?.let { created ->
                    log("executeAdLoad, sceneId = $sceneId, add unit $it")
                    units.add(created)
                }
            }
        }
        return units
    }

    private fun buildChain(units: List<BaseAd>, sceneId: String): AdChain? {
        //构建回调对象
        var start: AdChain? = null

        // Walking in reverse lets each new link wrap the one after it, so the returned head is the
        // first unit and the links follow list order.
        units.asReversed().forEach {
            start = AdChain(it, sceneId, start)
        }

        log("executeAdLoad, start sceneId = $sceneId, nextChain = ${start?.ad}")
        return start
    }

    private fun createLoadCallback(sceneId: String): LoadCallback {
        return object : LoadCallback {
            override fun onFailed(success: Boolean, msg: String) {
                log("executeAdLoad, onLoadFinished," + "sceneId=$sceneId,success=$success,msg=$msg")

                // Any finish cancels the timeout, so a pending callback is answered only by the
                // line below or not at all.
                mainHandler.removeCallbacksAndMessages(null) // 取消超时回调
                // On failure, the pending callback gets the cached head if one exists, or else "no
                // ad ready".
                if (!success) callbackWithCache() // 全部失败时告知调用方

                //原生广告加载成功后继续预加载
                if (success && getPlacement().type == AdType.NATIVE) {
                    // After a native success, the next load is scheduled in 3 s; executeAdLoad
                    // stops there if the pool is full.
                    preload(sceneId, 3000L, false)
                }
                // Reset last; preload only schedules, so the scheduled run sees false.
                loading = false
            }

            override fun onAdReady(ad: BaseAd): Boolean {
                log("executeAdLoad, start sceneId=$sceneId,"
                        +" nextChain=$ad")
                adCachePool.offer(ad)
                // The pending callback receives the pool head, which can be a different ad with
                // higher revenue than the one just offered.
                callbackWithCache()
                //广告数量达到目标时中断
                val reached = adCachePool.size >= getPlacement().index
                if (reached) {
                    log("executeAdLoad, onLoaded, sceneId = $sceneId,"
                            +" adCachePool is full, interrupt")

                }
                //达到数量中断等待广告数量是否达到目标
                return reached
            }
        }
    }

    private fun onLoadTimeout(sceneId: String) {
        log("load timeout, sceneId = $sceneId")
        callbackWithCache(timeout = true)
    }

    /**
     * 用缓存中的广告回调外部
     */
    private fun callbackWithCache(
        returnOnFailed: Boolean = true,
        timeout: Boolean = false
    ): Boolean {
        //从缓存池中的头部取，头部的收益最值钱
        val ad = adCachePool.peek() //peek 只是取出但不删除

        val size = adCachePool.size
        log("callbackWithCache, cachedAd = $ad, cached size = $size")

        if (ad != null) { // 有广告
            callback?.onAdReady(ad)
            callback?.onLoadFinished(true, "")
            callback = null
            return true
        }

        // load passes false so that a miss leaves the callback pending for the request it is about
        // to start.
        if (returnOnFailed) {
            val reason = if (timeout) "load time out" else "no ad ready"
            callback?.onLoadFinished(false, reason)
            callback = null
        }

        return false
    }

    private fun removeNotReadyAds() {
        // Removal goes through the iterator, which is the way to delete from a PriorityQueue while
        // walking it.
        val it = adCachePool.iterator()
        while (it.hasNext()) {
            val ad = it.next()
            if (!ad.isReady()) {
                it.remove()
            }
        }
    }

    private fun getAdClassName(unit: AdUnit): String? {
        // Any other type gives null, so createAd returns null and the unit is skipped.
        return when (placement.type) {
            AdType.NATIVE -> getNativeClassName(unit)
            AdType.INTERSTITIAL -> getInterstitialClassName(unit)
            AdType.REWARD -> getRewardClassName(unit)
            AdType.SPLASH -> getSplashClassName(unit)
            else -> null
        }
    }

    private fun getInterstitialClassName(unit: AdUnit): String {
        // TOP_ON and ADMOB map to their own classes, and any other provider falls back to the max
        // package class; the three functions below follow the same pattern.
        return when (unit.mediation) {
            MediationProvider.TOP_ON -> "com.seldevio.ads.topon.TopOnShortInterstitialAd"
            MediationProvider.ADMOB -> "com.seldevio.ads.admob.AdmobShortInterstitialAd"
            else -> "com.seldevio.ads.max.MaxShortInterstitialAd"
        }
    }

    private fun getNativeClassName(unit: AdUnit): String {
        return when (unit.mediation) {
            MediationProvider.TOP_ON -> "com.seldevio.ads.topon.TopOnShortNativeAd"
            MediationProvider.ADMOB -> "com.seldevio.ads.admob.AdmobShortNativeAd"
            else -> "com.seldevio.ads.max.MaxShortNativeAd"
        }
    }

    private fun getRewardClassName(unit: AdUnit): String {
        return when (unit.mediation) {
            MediationProvider.TOP_ON -> "com.seldevio.ads.topon.TopOnShortRewardAd"
            MediationProvider.ADMOB -> "com.seldevio.ads.admob.AdmobShortRewardAd"
            else -> "com.seldevio.ads.max.MaxShortRewardAd"
        }
    }

    private fun getSplashClassName(unit: AdUnit): String {
        return when (unit.mediation) {
            MediationProvider.TOP_ON -> "com.seldevio.ads.topon.TopOnShortAppOpenAd"
            MediationProvider.ADMOB -> "com.seldevio.ads.admob.AdmobShortAppOpenAd"
            else -> "com.seldevio.ads.max.MaxShortAppOpenAd"
        }
    }

    private fun createAd(unit: AdUnit): BaseAd? {
        try {
            val name = getAdClassName(unit) ?: return null

            // Reflection requires a constructor that takes an AdUnit. Any exception, such as a
            // missing class, is logged and yields null.
            val clazz = Class.forName(name)
            val ctor = clazz.getDeclaredConstructor(AdUnit::class.java)

            return (ctor.newInstance(unit) as? BaseAd)?.apply {
                // Tags the ad with this loader's placement name.
                placement = this@AdLoader.placement.name
            }
        } catch (e: Exception) {
            log("createAd, Exception : $e")
        }
        return null
    }

    private fun log(txt: String) {
        ShortLog.log("Loader[$placement] -> $txt")
    }

    private fun compareRevenue(ad1: BaseAd, ad2: BaseAd): Int {
        val revenue1 = ad1.revenue
        val revenue2 = ad2.revenue
        // Returns 1 when ad1 earns less, so higher revenue sorts first; equal revenues give -1.
        return if (revenue1 - revenue2 < 0) {
            1 // priority queue the first element is the min value, so we need to make the max one at the first
        } else {
            -1
        }
    }

    class UnitComparator : Comparator<AdUnit> {
        override fun compare(o1: AdUnit, o2: AdUnit): Int {
            // Ascending by priority.
            return compareValues(o1.priority, o2.priority)
        }
    }
}
