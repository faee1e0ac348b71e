/*
 * Adds ad hooks to the base activity. An interstitial is preloaded once base setup finishes, and
 * returning from either of two request codes shows an ad on the way back from detail.
 */
package com.fentalix.beetsshort.ui.base

import android.content.Intent
import android.os.Bundle
import androidx.viewbinding.ViewBinding
import com.fentalix.beetsshort.ads.AdShowHelper

abstract class BaseAdActivity<VB : ViewBinding> : BaseActivity<VB>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdShowHelper.preloadInterstitial()
    }

    override fun onDestroy() {
        super.onDestroy()
        AdShowHelper.noop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 450002 passes the "detail_back_recommend" placement, 450001 uses the
        // one-argument call, and other codes do nothing.
        when (requestCode) {
            450001 -> {
                AdShowHelper.showOnDetailBack(this)
            }

            450002 -> {
                AdShowHelper.showOnDetailBack(this, "detail_back_recommend")
            }
        }
    }
}
