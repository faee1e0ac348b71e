package extension

import android.content.Intent
import android.view.View
import app.ext.DebouncedClickListener
import navigation.IntentExtras

fun Intent.withExtras(vararg params: Pair<String, Any?>): Intent = IntentExtras.putAll(this, *params)

/** A click listener that lets one click a second through. */
fun <V : View> V.debounceClick(block: V.(View) -> Unit) = setOnClickListener(DebouncedClickListener { block(this, it) })
