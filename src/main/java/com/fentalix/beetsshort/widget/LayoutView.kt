/*
 * Base for custom ViewGroups, with helpers that turn a child's layout params into measure specs
 * and add margins to measured sizes. Other helpers convert dp to pixels and place children at
 * absolute, end-aligned or centered positions. The spec helpers read this layout's own measured
 * size for MATCH_PARENT children, so the layout's dimensions must be set before those children are
 * measured. The extension forms forward to the same members, and several carry JVM names so their
 * compiled signatures do not clash with those members.
 */
package com.fentalix.beetsshort.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

abstract class LayoutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) : ViewGroup(context, attrs, defStyle) {
    protected fun measureChild(subview: View) {
        subview.measure(getWidthMeasureSpec(subview, this), getHeightMeasureSpec(subview, this))
    }

    /**
     * A size of 0, as used for weighted children, throws, so subclasses must measure such children
     * themselves.
     */
    protected fun getHeightMeasureSpec(subview: View, layout: ViewGroup): Int {
        return when (subview.layoutParams.height) {
            // unspecifiedSpec builds an AT_MOST spec, with the WRAP_CONTENT constant passed as its
            // size.
            LayoutParams.WRAP_CONTENT -> unspecifiedSpec(LayoutParams.WRAP_CONTENT)
            // Requires setMeasuredDimension to have run first; otherwise measuredHeight is 0 or
            // left over from an earlier pass.
            LayoutParams.MATCH_PARENT -> exactSpec(layout.measuredHeight)
            0 -> throw IllegalAccessException("Need special treatment for $subview")
            else -> exactSpec(subview.layoutParams.height)
        }
    }

    protected fun getWidthMeasureSpec(subview: View, layout: ViewGroup): Int {
        return when (subview.layoutParams.width) {
            LayoutParams.WRAP_CONTENT -> unspecifiedSpec(LayoutParams.WRAP_CONTENT)
            LayoutParams.MATCH_PARENT -> exactSpec(layout.measuredWidth)
            0 -> throw IllegalAccessException("Need special treatment for $subview")
            else -> exactSpec(subview.layoutParams.width)
        }
    }

    /**
     * Adding 0.5 before truncating rounds half up: at density 1.5, 3dp gives 4.5 + 0.5 = 5.
     */
    protected fun dpToPx(dp: Int): Int {
        val scale = resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * Margins count only for MarginLayoutParams; other params add 0.
     */
    protected fun getOuterHeight(subview: View): Int {
        return subview.measuredHeight + ((subview.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) + ((subview.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
    }

    protected fun getOuterWidth(subview: View): Int {
        return subview.measuredWidth + ((subview.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0) + ((subview.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0)
    }

    /**
     * With end set, x is measured from this layout's right edge, ignoring padding. Example:
     * measuredWidth 300, child 100, x 20 gives left 180.
     */
    protected fun placeView(view: View, x: Int, y: Int, end: Boolean = false) {
        if (end) {
            placeView(view, measuredWidth - x - view.measuredWidth, y, false)
        } else {
            view.layout(x, y, x + view.measuredWidth, y + view.measuredHeight)
        }
    }

    protected fun unspecifiedSpec(dimension: Int): Int {
        return MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.AT_MOST)
    }

    protected fun exactSpec(dimension: Int): Int {
        return MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.EXACTLY)
    }

    protected fun getCenteredLeft(subview: View, parent: ViewGroup): Int {
        // Integer division drops the odd pixel to the right: parent 101, child 50 gives 25. A
        // child wider than the parent gets a negative offset.
        return (parent.measuredWidth - subview.measuredWidth) / 2
    }

    protected fun getCenteredTop(subview: View, parent: ViewGroup): Int {
        return (parent.measuredHeight - subview.measuredHeight) / 2
    }

    // The same helpers in the receiver form the subclasses call them in
    @JvmName("measureSelf") protected fun View.measureChild() = measureChild(this)

    /**
     * No JVM name is needed because the name differs from the member.
     */
    protected fun View.heightMeasureSpec(layout: ViewGroup) = getHeightMeasureSpec(this, layout)

    /**
     * Without the JVM name this would compile to getOuterWidth(View), the member's exact
     * signature.
     */
    @JvmName("outerWidthOf") protected fun View.getOuterWidth() = getOuterWidth(this)

    @JvmName("centeredLeftOf") protected fun View.getCenteredLeft(parent: ViewGroup) = getCenteredLeft(this, parent)

    @JvmName("centeredTopOf") protected fun View.getCenteredTop(parent: ViewGroup) = getCenteredTop(this, parent)

    protected fun View.layoutAt(x: Int, y: Int) = placeView(this, x, y)

    protected val Int.exactSpec @JvmName("exactSpecOf") get() = exactSpec(this)

    /**
     * Without the JVM name this would compile to exactSpec(int), clashing with the member.
     */
    @JvmName("toExactSpec") protected fun Int.exactSpec() = exactSpec(this)

    protected val Int.unspecifiedSpec get() = unspecifiedSpec(this)

    protected val View.outerWidth @JvmName("outerWidthValue") get() = getOuterWidth(this)

    protected val View.outerHeight @JvmName("outerHeightValue") get() = getOuterHeight(this)

    protected fun View.centeredLeft(parent: ViewGroup) = getCenteredLeft(this, parent)

    protected fun View.layoutChild(x: Int, y: Int) = placeView(this, x, y)

    /**
     * Extends MarginLayoutParams so that getOuterWidth and getOuterHeight include its margins.
     */
    class SizedLayoutParams(
        width: Int,
        height: Int
    ) : MarginLayoutParams(width, height)
}
