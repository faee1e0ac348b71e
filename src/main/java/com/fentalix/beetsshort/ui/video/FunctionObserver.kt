/*
 * Wraps a plain function as a LiveData observer that forwards each changed value to it.
 */
package com.fentalix.beetsshort.ui.video

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> =
        this.function

    override fun onChanged(t: Any?) {
        function.invoke(t)
    }

    /**
     * Two adapters wrapping the same function count as equal, so a second wrapper can match the
     * first; hashCode uses the same delegate to keep equals consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
