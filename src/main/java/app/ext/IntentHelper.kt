package app.ext

import android.content.Intent
import android.content.res.Resources
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.LogUtils
import com.fentalix.beetsshort.ui.video.VideoDetailActivity
import navigation.IntentExtras

/**
 * Extension functions to reduce boilerplate code
 */

// Resource extensions
inline fun Number.toPx(): Int {
    return (this.toFloat() * Resources.getSystem().displayMetrics.density).toInt()
}

/**
 * 打开视频详情页 - Fragment 扩展（请求码 450001）
 */
fun Fragment.openVideoDetail(vararg params: Pair<String, Any?>) {
    params.forEach {
        if (it.first == "SHORT_PLAY_ID") {
            LogUtils.dTag("Test", "Data type: ${it.second?.let { v -> v::class.simpleName }}")
        }
    }
    // started from the activity, so BaseAdActivity.onActivityResult gets 450001 (a fragment's code is remapped)
    requireActivity().openVideoDetail(*params)
}

/**
 * 打开视频详情页 - Activity 扩展（请求码 450001）
 */
fun FragmentActivity.openVideoDetail(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, VideoDetailActivity::class.java).apply {
        if (params.isNotEmpty()) IntentExtras.putAll(this, *params)
    }
    startActivityForResult(intent, 450001)
}
