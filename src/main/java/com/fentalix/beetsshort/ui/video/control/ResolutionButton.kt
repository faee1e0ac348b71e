/*
 * Draws a fixed resolution icon above a one-line white label and registers with the SDK as a
 * custom control. It has no click or binding logic of its own: bindItemData is empty, and the host
 * writes the resolution text through setText, which may be called at any time. Measuring and
 * layout stack the label under the icon, both centred horizontally, and setSelected forwards the
 * selected state to both children.
 */
package com.fentalix.beetsshort.ui.video.control

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.bytedance.sdk.shortplay.api.PSSDK
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.bytedance.sdk.shortplay.api.ShortPlayFragment
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.widget.LayoutView
import me.grantland.widget.AutofitTextView

/**
 * 说明：分辨率
 */
class ResolutionButton @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LayoutView(context, attrs, defStyleAttr),
        PSSDK.IControlView {
    private val iconView: AppCompatImageView
    private val labelView: AutofitTextView

    init {
        iconView = AppCompatImageView(context).also { view ->
            view.layoutParams = SizedLayoutParams(dpToPx(32), dpToPx(32))
            // The icon is set once here and never changed by this class; only the label text
            // varies.
            view.setImageResource(R.drawable.ic_resolution)
            addView(view)
        }
        labelView = AutofitTextView(context).also { view ->
            view.layoutParams = SizedLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ).also { params ->
                params.topMargin = dpToPx(2)
            }
            view.includeFontPadding = false
            view.maxLines = 1
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
            view.setTextColor(Color.WHITE)
            addView(view)
        }
    }

    override fun getControlViewType(): PSSDK.ControlViewType {
        return PSSDK.ControlViewType.CUSTOM
    }

    override fun bindItemData(fragment: ShortPlayFragment, shortPlay: ShortPlay, index: Int) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureChild(iconView)
        measureChild(labelView)
        // Size fits both children: the wider one sets the width, so a 32dp icon and a 60dp label
        // give 60dp, and the two heights are summed.
        setMeasuredDimension(
                exactSpec(iconView.outerWidth.coerceAtLeast(labelView.outerWidth)),
                exactSpec(iconView.outerHeight + labelView.outerHeight)
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        iconView.layoutChild(iconView.centeredLeft(this), 0)
        labelView.layoutChild(
                labelView.centeredLeft(this),
                iconView.bottom + ((labelView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
        )
    }


    fun setText(resolutionInfo: String) {
        labelView.text = resolutionInfo
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        iconView.isSelected = selected
        labelView.isSelected = selected
    }


}
