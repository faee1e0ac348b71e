package app.util

import com.blankj.utilcode.util.zzo_2
import com.fentalix.beetsshort.AppApplication

object AppLogger {
    fun logShortVideo(msg: String) {
        if (AppApplication.debug) {
            zzo_2.zzj("SHORT_VIDEO", msg)
        }
    }

    fun logAds(msg: String) {
        if (AppApplication.debug) {
            zzo_2.zzj("ADS_LOG", msg)
        }
    }

    fun logShortVideoConfig(msg: String) {
        if (AppApplication.debug) {
            zzo_2.zzj("SHORT_VIDEO_CONFIG", msg)
        }
    }
}
