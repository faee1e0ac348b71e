package navigation

import android.content.Intent
import androidx.core.os.bundleOf

/** Puts name-value pairs into an Intent as extras, each value under its own type. */
object IntentExtras {
    fun putAll(intent: Intent, vararg params: Pair<String, Any?>): Intent = intent.putExtras(bundleOf(*params))
}
