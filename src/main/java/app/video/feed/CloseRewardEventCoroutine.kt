package app.video.feed

import app.util.AppLogger
import com.fentalix.beetsshort.util.sp.SessionCounter

/**
 * Handles the close-reward event by resetting the reminder count.
 */
internal suspend fun closeRewardEvent() {
    AppLogger.instance.logShortVideo("video_fragment_CloseQianDaiRewardEvent")
    // Setting the count to zero starts the reminder count over.
    SessionCounter.instance.setQianDaiAdRemindCount(0)
}
