package extensions

import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import app.ext.DebouncedClickListener

/** A click listener that lets one click a second through. */
fun <V : View> V.debounceClick(block: V.(View) -> Unit) = setOnClickListener(DebouncedClickListener { block(this, it) })

fun Intent.fillExtras(vararg params: Pair<String, Any?>): Intent = putExtras(bundleOf(*params))
