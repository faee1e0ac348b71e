/*
 * Maps a placement name and mediation provider to an AdLayout. putLayout stores entries in one of
 * three maps chosen by provider (ADMOB, TOP_ON, everything else), and getLayout reads the same
 * map, falling back to a provider-wide layout and then to the shared default layout.
 */
package com.seldevio.ads.ad

import max.model.MediationProvider

/**
 * 按平台与 placement 注册的广告布局表。
 * placement 未单独注册时回退到对应平台的布局。
 */
object AdLayoutRegistry {

    private var defaultLayout: AdLayout? = null
    private val defaultLayouts: HashMap<String, AdLayout> = HashMap()

    private var admobLayout: AdLayout? = null
    private val admobLayouts: HashMap<String, AdLayout> = HashMap()

    private var topOnLayout: AdLayout? = null
    private val topOnLayouts: HashMap<String, AdLayout> = HashMap()

    fun setDefaultLayout(layout: AdLayout) {
        defaultLayout = layout
    }

    fun getDefaultLayout(): AdLayout? = defaultLayout

    fun getLayout(placementName: String, mediation: MediationProvider): AdLayout {
        return when (mediation) {
            // For ADMOB and "home", a layout put for "home" wins, else admobLayout, else
            // defaultLayout. If all are null, the !! throws NullPointerException, so
            // setDefaultLayout must run before any lookup can fall back.
            MediationProvider.ADMOB -> admobLayouts[placementName] ?: admobLayout ?: defaultLayout!!
            MediationProvider.TOP_ON -> topOnLayouts[placementName] ?: topOnLayout ?: defaultLayout!!
            else -> defaultLayouts[placementName] ?: defaultLayout!!
        }
    }

    fun putLayout(placementName: String, mediation: MediationProvider, layout: AdLayout) {
        when (mediation) {
            MediationProvider.ADMOB -> admobLayouts[placementName] = layout
            MediationProvider.TOP_ON -> topOnLayouts[placementName] = layout
            else -> defaultLayouts[placementName] = layout
        }
    }
}
