/*
 * Loads ads along a linked chain that shares one callback, tagging each ad with the scene id
 * before it loads and moving to the next node once loading finishes.
 */
package adloader

import com.seldevio.ads.ad.BaseAd
import max.model.LoadCallback as AdLoadCallback

/**
 * 对应每一个AdUnit, 当没有填充时, 加载下一个
 */
internal class AdChain(
    val ad: BaseAd, // 当前加载的广告
    private val sceneId: String,
    var next: AdChain? // 下一个广告
) {

    fun load(callback: LoadCallback?) {
        ad.sceneId = sceneId // 配置sceneId
        ad.load(ChainListener(callback, this))
    }

    private class ChainListener(
        private val callback: LoadCallback?,
        private val chain: AdChain
    ) : AdLoadCallback {
        override fun onLoadFinished(success: Boolean, msg: String) {
            // Moves on whatever the success flag is; only the last node, or a node whose next was
            // cleared, reports to onFailed.
            chain.next?.let {
                it.load(callback)
            } ?: let {
                callback?.onFailed(success, msg)
            }
        }

        override fun onAdReady(ad: BaseAd) {
            callback?.also {
                val flag = it.onAdReady(ad)
                if (flag) {
                    // Accepting the ad cuts the chain, so a later onLoadFinished from this node
                    // stops instead of loading more ads.
                    chain.next = null
                }
            }
        }
    }
}
