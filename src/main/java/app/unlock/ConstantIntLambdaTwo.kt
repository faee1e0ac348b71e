package app.unlock

/**
 * Returns [constant] whatever receiver and position it is called with.
 */
class ConstantIntLambdaTwo(
    private val constant: Int
) : Function2<Any, Int, Int> {
    override operator fun invoke(p1: Any, p2: Int): Int = constant
}
