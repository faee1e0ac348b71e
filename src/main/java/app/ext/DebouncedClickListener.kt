package app.ext

import android.view.View
import com.fentalix.beetsshort.util.sp.SpManager

class DebouncedClickListener(
    private val block: (View) -> Unit
) :
    View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // ignore repeated clicks within one second
        if (currentTime - lastClickTime > 1000L) {
            lastClickTime = currentTime
            block(v)

            SpManager.recordClick()
        }
    }
}

/** Runs [block] on a click, letting one click a second through. */
fun View.debounceClick(block: (View) -> Unit) = setOnClickListener(DebouncedClickListener(block))
