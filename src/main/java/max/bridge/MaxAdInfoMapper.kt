/*
 * Maps a MAX ad to AdInfo; a null placement becomes an empty string.
 */
package max.bridge

import com.applovin.mediation.MaxAd
import max.model.AdInfo

fun MaxAd.toAdInfo() = AdInfo(
    adUnitId,
    networkName,
    networkPlacement,
    placement ?: "",
    revenue
)
