package app.ads.report

import max.model.AdStatus2
import max.model.AdUnit

fun AdUnit.toAdFormat(): AdFormat {
    return when (state) {
        AdStatus2.REWARD -> AdFormat.RewardedVideo
        AdStatus2.INTERSTITIAL -> AdFormat.Interstitial
        AdStatus2.SPLASH -> AdFormat.Splash
        AdStatus2.BANNER -> AdFormat.Banner
        AdStatus2.NATIVE -> AdFormat.Native
        else -> throw IllegalArgumentException("not support ad type")
    }
}
