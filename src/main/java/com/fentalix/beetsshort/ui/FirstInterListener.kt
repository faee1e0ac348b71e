/*
 * Ad event listener that sends a FIRST_INTER analytics event only the first time an ad is shown,
 * guarded by a flag kept in CommonConfig.
 */
package com.fentalix.beetsshort.ui

import analytics.AnalyticsHub
import analytics.EventName
import analytics.ParamKey
import com.fentalix.beetsshort.ads.AdShowHelper
import com.fentalix.beetsshort.util.mmkv.CommonConfig

class FirstInterListener: AdShowHelper.AdEventListener() {
    override fun onAdShown() {
        super.onAdShown()
        if (!CommonConfig.isHasLogFirstInterAdShowEvent) {
            // The flag is set before tracking, so every later show skips the event.
            CommonConfig.isHasLogFirstInterAdShowEvent = true
            AnalyticsHub.track(EventName.FIRST_INTER) {
                putEventString(ParamKey.SHOW, "first_inter")
            }
        }
    }
}
