/*
 * Draws one row of the profile menu: an icon at the left, a white label beside it and a fixed
 * arrow at the right, each centered vertically in the row. The three children are created and
 * added in their property initializers. onMeasure sizes them and onLayout positions them through
 * helpers inherited from LayoutView, and setItem fills in the icon and text afterwards.
 */
package com.fentalix.beetsshort.widget.mine

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.marginStart
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.widget.LayoutView

class MinePageMenuView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LayoutView(context, attrs, defStyleAttr) {
    /**
     * The image is 32dp square with 6dp padding on every side, which leaves a 20dp area for the
     * picture. It stays empty until setItem is called.
     */
    private val icon =
        AppCompatImageView(context).apply {
            layoutParams = SizedLayoutParams(dpToPx(32), dpToPx(32))
            val padding = dpToPx(6)
            setPadding(padding, padding, padding, padding)
            addView(this)
        }

    private val label =
        AppCompatTextView(context).apply {
            layoutParams = SizedLayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = dpToPx(8)
            }
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            // Without font padding the measured height has no extra space above and below, so the
            // centering in onLayout follows the text itself.
            includeFontPadding = false
            setTextColor(Color.WHITE)
            addView(this)
        }

    private val arrow =
        AppCompatImageView(context).apply {
            layoutParams = SizedLayoutParams(dpToPx(32), dpToPx(32))
            val padding = dpToPx(6)
            setPadding(padding, padding, padding, padding)
            setImageResource(R.drawable.ic_arrow_right)
            addView(this)
        }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        placeView(icon, 0, getCenteredTop(icon, this))
        // The label's x is read from icon.right, so the icon must be placed first. With the icon
        // at x 0, the label starts 32 + 8 = 40dp from the row's left.
        placeView(label, icon.right + label.marginStart, getCenteredTop(label, this))
        // The arrow is placed from the right edge
        placeView(arrow, 0, getCenteredTop(arrow, this), true)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureChild(icon)
        measureChild(arrow)
        measureChild(label)
        setMeasuredDimension(
            exactSpec(widthMeasureSpec),
            exactSpec(heightMeasureSpec)
        )
    }

    /**
     * Both arguments are resource IDs and the string is resolved here, so an ID that does not
     * exist makes getString throw Resources.NotFoundException.
     */
    fun setItem(@DrawableRes iconRes: Int, @StringRes labelRes: Int) {
        icon.setImageResource(iconRes)
        label.text = context.getString(labelRes)
    }
}
