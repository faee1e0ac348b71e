/*
 * After the base close handling, records the current time in AdConfig.switchMainTabAdLastShowTime;
 * other events get only base behaviour.
 */
package com.fentalix.beetsshort.ads

import com.fentalix.beetsshort.util.mmkv.AdConfig

class AppOpenTimeListener : AdShowHelper.AdEventListener() {
    override fun onClosed() {
        super.onClosed()
        AdConfig.switchMainTabAdLastShowTime = System.currentTimeMillis()
    }
}
