/*
 * Builds a toolbar in code: a back arrow on the start side and a white title after it, placed by
 * hand with LayoutView's helpers. Measuring sizes both children and takes the incoming specs as
 * the toolbar's own size. Layout then places the button first and the title after it. The two
 * setters bind the back button's click listener together with the title text.
 */
package com.fentalix.beetsshort.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.fentalix.beetsshort.R

class ToolbarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LayoutView(context, attrs, defStyle) {

    private val backButton: AppCompatImageView
    private val titleView: AppCompatTextView

    init {
        backButton = AppCompatImageView(context).apply {
            // A 44dp square with 8dp padding on each side leaves 28dp for the arrow.
            layoutParams = SizedLayoutParams(dpToPx(44), dpToPx(44)).apply {
                marginStart = dpToPx(8)
            }
            contentDescription = null
            dpToPx(8).let { setPadding(it, it, it, it) }
            setImageResource(R.drawable.ic_arrow_left)
            addView(this)
        }

        titleView = AppCompatTextView(context).apply {
            layoutParams = SizedLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = dpToPx(8)
            }
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            // DIP units keep the title at 20dp regardless of the user's font scale setting.
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
            includeFontPadding = false
            setTextColor(Color.WHITE)
            addView(this)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Layout params that aren't MarginLayoutParams fall back to a start offset of 0.
        backButton.let {
            it.layoutAt(
                (it.layoutParams as? MarginLayoutParams)?.marginStart ?: 0,
                it.getCenteredTop(this)
            )
        }

        // Must run after the back button is laid out, since the button's right edge plus the
        // title's 8dp margin sets the title's x.
        titleView.let {
            it.layoutAt(
                backButton.right + ((it.layoutParams as? MarginLayoutParams)?.marginStart
                    ?: 0), titleView.getCenteredTop(this)
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureChild(backButton)
        measureChild(titleView)

        // Children are measured before this, so onLayout sees their sizes.
        setMeasuredDimension(
            widthMeasureSpec.exactSpec(),
            heightMeasureSpec.exactSpec()
        )
    }

    fun setTitleResource(
        titleRes: Int, click: OnClickListener
    ) {
        // Both setters replace the click listener, and no other method in this class sets it.
        backButton.setOnClickListener(click)
        titleView.setText(titleRes)
    }

    fun setTitle(titleText: String, click: OnClickListener) {
        backButton.setOnClickListener(click)
        titleView.text = titleText
    }
}
