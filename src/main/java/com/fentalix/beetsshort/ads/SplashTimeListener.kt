/*
 * Has no wrapped listener: only close adds behaviour, storing the close time in epoch milliseconds
 * after the base handler runs. Other events get only base behaviour.
 */
package com.fentalix.beetsshort.ads

import com.fentalix.beetsshort.util.sp.PushSpManager

/**
 * Updates [com.fentalix.beetsshort.util.sp.PushSpManager.lastCloseTime] when the ad closes.
 */
class SplashTimeListener : AdShowHelper.AdEventListener() {
    override fun onClosed() {
        super.onClosed()
        PushSpManager.lastCloseTime = System.currentTimeMillis()
    }
}
