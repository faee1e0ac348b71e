/*
 * Fits any (Any, Int) -> Int slot; e.g. invoke(x, 7) returns the stored value.
 */
package com.fentalix.beetsshort.ui.search


/**
 * 忽略传入的两个参数，恒定返回构造时给定的 Int 值。
 */
class ConstantIntFunctionA(private val constantViewType: Int) : Function2<Any, Int, Int> {
    override fun invoke(p1: Any, p2: Int): Int {
        return constantViewType
    }
}
