/*
 * On close, runs the base handler and then the optional callback; a null callback is skipped.
 */
package com.fentalix.beetsshort.ads

class CloseCallbackListener(private val callback: (() -> Unit)?) :
    AdShowHelper.AdEventListener() {
    override fun onClosed() {
        super.onClosed()
        callback?.invoke()
    }

}
