package util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.ViewGroup

object ViewUtils {
    /** The content root of the Activity that [context] belongs to, or null outside an Activity. */
    fun getRootGroup(context: Context): ViewGroup? {
        var ctx: Context? = context
        while (ctx is ContextWrapper && ctx !is Activity) ctx = ctx.baseContext
        return (ctx as? Activity)?.findViewById(android.R.id.content)
    }
}
