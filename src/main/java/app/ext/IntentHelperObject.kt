package app.ext

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** openVideoDetail for callers that name it through an object. */
object IntentHelper {
    fun openVideoDetail(activity: FragmentActivity, vararg params: Pair<String, Any?>) = activity.openVideoDetail(*params)

    fun openVideoDetail(fragment: Fragment, vararg params: Pair<String, Any?>) = fragment.openVideoDetail(*params)
}
