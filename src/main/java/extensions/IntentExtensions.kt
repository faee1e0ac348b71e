package extensions

import android.content.Intent
import navigation.IntentExtras

fun Intent.putExtras(vararg params: Pair<String, Any?>): Intent = IntentExtras.putAll(this, *params)

/** An Intent started from outside an Activity needs a task of its own. */
fun applyDefaults(intent: Intent): Intent = intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
