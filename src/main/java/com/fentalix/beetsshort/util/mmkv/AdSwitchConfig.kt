package com.fentalix.beetsshort.util.mmkv

/** The ad switches under the names the main shell reads. */
object AdSwitchConfig {
    fun isBannerEnabled() = AdConfig.isMainBannerEnabled
}
