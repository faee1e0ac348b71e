package ext

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.ext.IntentHelper
import com.blankj.utilcode.util.SizeUtils

/** Opens the drama detail player (request code 450001) with [params] as extras. */
fun startShortPlay(fragment: Fragment, vararg params: Pair<String, Any?>) {
    val intent = Intent().setClassName(fragment.requireContext(), IntentHelper.VIDEO_DETAIL)
    fragment.startActivityForResult(intent.putExtras(bundleOf(*params)), 450001)
}

fun dp(value: Int): Int = SizeUtils.dp2px(value.toFloat())
