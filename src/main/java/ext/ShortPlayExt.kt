package ext

import androidx.fragment.app.Fragment
import app.ext.openVideoDetail
import com.blankj.utilcode.util.SizeUtils

/** Opens the drama detail player with [params] as extras (app.ext's openVideoDetail). */
fun startShortPlay(fragment: Fragment, vararg params: Pair<String, Any?>) = fragment.openVideoDetail(*params)

fun dp(value: Int): Int = SizeUtils.dp2px(value.toFloat())
