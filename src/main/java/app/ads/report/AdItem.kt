/*
 * Holds a ViewContainerAd with its string index; as a data class, equality compares both fields.
 */
package app.ads.report

import com.seldevio.ads.ad.ViewContainerAd

data class AdItem(
    val ad: ViewContainerAd, val index: String
)
