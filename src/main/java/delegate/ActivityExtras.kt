package delegate

import android.app.Activity
import com.fentalix.beetsshort.ui.splash.IntentExtraDelegate
import ktx.extraDelegate

object ActivityExtras {
    /** The String extra that [reader] reads from the activity's intent. */
    fun extra(activity: Activity?, reader: IntentExtraDelegate) = extraDelegate(activity, reader::invoke)
}
