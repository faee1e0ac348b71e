/*
 * Maps an AdUnit's state, an AdType, to the reporting AdFormat; any unlisted type throws
 * IllegalArgumentException back to the caller.
 */
package app.ads.report

import max.model.AdType
import max.model.AdUnit

fun AdUnit.toAdFormat(): AdFormat {
    return when (state) {
        AdType.REWARD -> AdFormat.RewardedVideo
        AdType.INTERSTITIAL -> AdFormat.Interstitial
        AdType.SPLASH -> AdFormat.Splash
        AdType.BANNER -> AdFormat.Banner
        AdType.NATIVE -> AdFormat.Native
        else -> throw IllegalArgumentException("not support ad type")
    }
}
