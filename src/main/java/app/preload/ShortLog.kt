/*
 * Sends debug logging through a flag that starts off, so log() stays silent until
 * setEnabled(true).
 */
package app.preload

import android.util.Log

object ShortLog {
    private var enabled: Boolean = false
    fun log(msg: String) {
        if (enabled) Log.d("ShortLogTAG", msg)
    }

    fun setEnabled(enabled: Boolean) {
        ShortLog.enabled = enabled
    }

    fun isEnabled(): Boolean {
        return enabled;
    }
}
