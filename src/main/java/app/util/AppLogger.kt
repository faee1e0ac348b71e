/*
 * Debug-only logging through LogUtils, with one tag per area. debug and verbose pass to log, which
 * writes at debug level under APP_LOG, and info passes to logInfo, which writes at info level.
 * instance returns the object itself.
 */
package app.util

import com.blankj.utilcode.util.LogUtils
import com.fentalix.beetsshort.AppApplication

object AppLogger {
    val instance get() = this

    fun logShortVideo(msg: String) {
        if (AppApplication.debug) {
            LogUtils.dTag("SHORT_VIDEO", msg)
        }
    }

    fun logAds(msg: String) {
        if (AppApplication.debug) {
            LogUtils.dTag("ADS_LOG", msg)
        }
    }

    fun logShortVideoConfig(msg: String) {
        if (AppApplication.debug) {
            LogUtils.dTag("SHORT_VIDEO_CONFIG", msg)
        }
    }

    fun log(msg: String) {
        if (AppApplication.debug) {
            LogUtils.dTag("APP_LOG", msg)
        }
    }

    fun debug(msg: String) = log(msg)

    fun verbose(msg: String) = log(msg)

    fun info(msg: String) = logInfo(msg)

    fun logInfo(msg: String) {
        if (AppApplication.debug) {
            LogUtils.iTag("APP_LOG", msg)
        }
    }
}
