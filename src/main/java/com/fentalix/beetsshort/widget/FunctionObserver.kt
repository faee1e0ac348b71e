package com.fentalix.beetsshort.widget

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapter function to convert a lambda expression into a LiveData Observer.
 *
 * @param function The lambda function to be converted into an observer.
 */
internal class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {

    /**
     * Get the delegate function as a Function object.
     *
     * @return The delegate function as a Function object.
     */
    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Called when LiveData data changes, and invokes the delegate function.
     *
     * @param t The data object emitted by LiveData.
     */
    override fun onChanged(t: T) {
        function(t)
    }

    /**
     * Check whether two Observer objects are equal.
     * Two observers are equal if both are FunctionAdapter and their delegate functions are equal.
     *
     * @param other The other object to compare with this one.
     * @return True if the objects are equal, false otherwise.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    /**
     * Get the hash code for this Observer.
     * The hash code is the same as the hash code for its delegate function.
     *
     * @return The hash code.
     */
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
