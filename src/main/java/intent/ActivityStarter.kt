package intent

import android.app.Activity
import android.content.Context
import android.content.Intent
import navigation.IntentExtras

/** Starts activity [T] with [params] as its intent's extras. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(IntentExtras.putAll(Intent(this, T::class.java), *params))
