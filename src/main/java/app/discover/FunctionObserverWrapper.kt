package app.discover

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * 包装 Kotlin lambda 函数，使其可以用作 Observer 的实现
 *
 * @param function 要包装的 Kotlin lambda 函数
 */
internal class FunctionObserverWrapper(
    private val function: Function1<Any?, Unit>
) : Observer<Any?>, FunctionAdapter {

    /**
     * 数据变化时将调用委托给包装的 Kotlin 函数
     *
     * @param value 发出的数据
     */
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    /**
     * 只有两个包装器都包装了相同的底层函数时，它们才被认为相等
     *
     * @param other 要比较的对象
     * @return 如果两个对象都是同类包装器且包装了相同的函数，返回 true
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*> || other !is FunctionAdapter) return false
        return function == other.getFunctionDelegate()
    }

    /**
     * 返回被包装的函数
     *
     * @return 被包装的函数实例
     */
    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * 与 equals 保持一致
     *
     * @return 函数委托的哈希码
     */
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
