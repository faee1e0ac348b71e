package app.ext

import android.app.Activity
import android.content.Intent
import androidx.core.os.bundleOf

/** The detail player's launcher for callers that hold an Activity (request code 450001, as openVideoDetail). */
object IntentHelper {
    const val VIDEO_DETAIL = "com.fentalix.beetsshort.ui.video.VideoDetailActivity"

    fun openVideoDetail(activity: Activity, vararg params: Pair<String, Any?>) {
        activity.startActivityForResult(Intent().setClassName(activity, VIDEO_DETAIL).putExtras(bundleOf(*params)), 450001)
    }
}
