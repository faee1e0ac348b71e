package app.ext

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * PropertyDelegates - 属性委托扩展
 */

/**
 * 线程安全的懒加载委托
 *
 * 读取时加锁，值为空时调用 block 初始化并缓存结果。
 *
 * @param block 初始化函数，接收 thisRef 和 KProperty 参数
 */
fun <T : Any?> Any?.lazyWith(block: (Any?, KProperty<*>) -> T) = object : ReadOnlyProperty<Any?, T> {
    @Volatile
    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return synchronized(this) {
            if (value == null) {
                value = block(thisRef, property)
            }
            value as T
        }
    }
}
