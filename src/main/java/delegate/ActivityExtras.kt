package delegate

import android.app.Activity
import com.fentalix.beetsshort.ui.splash.IntentExtraDelegate
import kotlin.properties.ReadOnlyProperty

object ActivityExtras {
    /** The String extra that [reader] reads from the activity's intent. */
    fun extra(activity: Activity?, reader: IntentExtraDelegate) =
        ReadOnlyProperty<Any?, String> { _, property -> reader.invoke(activity, property) }
}
