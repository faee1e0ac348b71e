/*
 * Wraps a session action code; isSessionStart is true only when the code equals
 * SESSION_ACTION_START.
 */
package com.fentalix.beetsshort.util.session

import androidx.annotation.Keep

@Keep
data class SessionChangeEvent(val type: Int) {
    companion object {
        const val SESSION_ACTION_START = 0
        const val SESSION_ACTION_END = 1
    }

    fun isSessionStart() = type == SESSION_ACTION_START
}
