/*
 * Returns the stored value for every call, but a null or non-Number second argument fails the
 * cast.
 */
package app.discover

/** 固定整数 Lambda：忽略输入参数，始终返回同一值 */
class ConstantIntFunction7(
    private val value: Int,
) : Function2<Any, Any?, Any?> {
    override fun invoke(p1: Any, p2: Any?): Any? {
        return constantValue(p1, (p2 as Number).toInt())
    }

    fun constantValue(p1: Any, p2: Int): Int {
        return value
    }
}
