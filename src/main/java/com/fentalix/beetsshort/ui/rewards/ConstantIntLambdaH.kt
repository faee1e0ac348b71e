/*
 * Ignores both arguments and returns the Int it was given at construction.
 */
package com.fentalix.beetsshort.ui.rewards

class ConstantIntLambdaH(private val value: Int) : (Any, Int) -> Int {
    override operator fun invoke(receiver: Any, index: Int) = value
}
