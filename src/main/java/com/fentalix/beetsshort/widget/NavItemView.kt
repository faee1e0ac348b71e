/*
 * Stacks a square icon above a one-line label and centers the pair vertically as one block inside
 * the size its parent gives. It also passes its selected state to both children, so the label's
 * color state list and the icon drawable can react to it.
 */
package com.fentalix.beetsshort.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.fentalix.beetsshort.R

class NavItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LayoutView(context, attrs, defStyleAttr) {

    private val iconView: AppCompatImageView
    private val labelView: AppCompatTextView

    init {
        iconView = AppCompatImageView(context).apply {
            layoutParams = SizedLayoutParams(dpToPx(30), dpToPx(30))
        }
        addView(iconView)

        labelView = AppCompatTextView(context).apply {
            layoutParams = SizedLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = dpToPx(2)
            }
            includeFontPadding = false
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setTextColor(ContextCompat.getColorStateList(context, R.color.tab_home_text_color))
        }
        addView(labelView)
    }

    override fun onLayout(p0: Boolean, p1: Int, p2: Int, p3: Int, p4: Int) {
        val centerY = measuredHeight shr 1
        val contentHeight = iconView.measuredHeight + labelView.measuredHeight
        val topMargin = (labelView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
        // The block is the icon height plus the margin plus the label height, centered on centerY.
        // Example: height 210, icon 90, label 40 and margin 6 give a block of 136. The icon top is
        // 105 - 68 = 37, and the label runs from 127 + 6 = 133 to 173, leaving 37 px above and 37
        // px below.
        placeView(iconView, iconView.getCenteredLeft(this), centerY - (contentHeight + topMargin) / 2)
        // Reads iconView.bottom, so the icon must be placed first, on the line above.
        placeView(labelView, labelView.getCenteredLeft(this), iconView.bottom + topMargin)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        iconView.measureChild()
        labelView.measureChild()
        // The desired width is the wider of the two children's outer widths. resolveSize returns
        // the spec size for an EXACTLY spec and caps the width at it for AT_MOST.
        setMeasuredDimension(
            resolveSize(labelView.getOuterWidth().coerceAtLeast(iconView.getOuterWidth()), widthMeasureSpec),
            measuredHeight.exactSpec
        )
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        iconView.isSelected = selected
        labelView.isSelected = selected
    }

    fun bindContent(@DrawableRes iconRes: Int, @StringRes textRes: Int) {
        iconView.setImageResource(iconRes)
        labelView.setText(textRes)
    }

}
