/*
 * Wraps a one-argument function as an Observer, so onChanged forwards each value to that function.
 * Equality and hash code come from the wrapped function. Any Observer that is also a
 * FunctionAdapter over the same function counts as equal.
 */
package com.fentalix.beetsshort.ui.search

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * 将 Kotlin 函数适配为 [Observer]。
 * equals/hashCode 以被包装的函数为准。
 */
internal class FunctionObserverAdapter(
    private val function: Function1<Any, Unit>
) : Observer<Any>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> =
        function

    override fun onChanged(value: Any) {
        function.invoke(value)
    }

    /**
     * 两个适配器包装同一函数时视为相等。
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*> || other !is FunctionAdapter) return false
        // 比较内部代理的真实函数对象
        return getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
