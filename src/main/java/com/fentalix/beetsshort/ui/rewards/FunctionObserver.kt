/*
 * Adapts a plain function into an Observer that passes each changed value straight to that
 * function.
 */
package com.fentalix.beetsshort.ui.rewards

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver<T>(private val function:(T) -> Unit) : Observer<T>, FunctionAdapter {
    override fun onChanged(value: T) = function(value)

    override fun getFunctionDelegate(): Function<*> =
        function


    /**
     * Equality and the hash code both follow the wrapped function, so two adapters around one
     * lambda count as the same observer.
     */
    override fun equals(other: Any?): Boolean {
        return (other is Observer<*> && other is FunctionAdapter)
                && getFunctionDelegate() == other.getFunctionDelegate();
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
