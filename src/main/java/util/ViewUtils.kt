package util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.ViewGroup

object ViewUtils {
    /** The content root of the activity behind [context], or null when it has none. */
    tailrec fun getRootGroup(context: Context?): ViewGroup? = when (context) {
        is Activity -> context.findViewById(android.R.id.content)
        is ContextWrapper -> getRootGroup(context.baseContext)
        else -> null
    }
}
