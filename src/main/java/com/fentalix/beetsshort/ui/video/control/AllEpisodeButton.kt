/*
 * Builds a vertical control of a 32dp icon over a one-line white 14dp label for the short-play
 * SDK's control bar, and turns its clicks into a callback. The host sets the image and text
 * through setIconAndLabel and the callback through setDetailClickListener. bindItemData then ties
 * each click to the bound episode index and video. Measuring and layout stack the label under the
 * icon, both centred horizontally, and setSelected passes the selected state to both children.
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
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.fentalix.beetsshort.widget.LayoutView
import me.grantland.widget.AutofitTextView
import app.ext.debounceClick

/**
 * 说明：剧情页全集按钮
 */
class AllEpisodeButton @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LayoutView(context, attrs, defStyleAttr),
        PSSDK.IControlView {
    private val iconView: AppCompatImageView
    private val labelView: AutofitTextView
    /**
     * Read only when a click happens, so a listener set after bindItemData still receives clicks;
     * while it is null, clicks do nothing.
     */
    private var detailClickListener: ((Int, ShortVideo) -> Unit)? = null

    init {
        iconView = AppCompatImageView(context).also { view ->
            view.layoutParams = SizedLayoutParams(
                    dpToPx(32),
                    dpToPx(32)
            )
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
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            view.setTextColor(Color.WHITE)
            addView(view)
        }
    }

    /**
     * The SDK is told this view is of type Custom. It uses that to place and drive the view.
     */
    override fun getControlViewType(): PSSDK.ControlViewType {
        return PSSDK.ControlViewType.CUSTOM
    }

    override fun bindItemData(fragment: ShortPlayFragment, shortPlay: ShortPlay, index: Int) {
        // The click handler is only registered for ShortVideo items, capturing this bind's index
        // and shortPlay; for any other ShortPlay nothing here touches the existing handler.
        if (shortPlay is ShortVideo) {
            debounceClick {
                detailClickListener?.invoke(index, shortPlay)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureChild(iconView)
        measureChild(labelView)

        // Width is the larger of the two children's outer widths and height their sum: for example
        // a 32dp-wide icon above a 50dp-wide label gives a width of 50dp.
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

    fun setIconAndLabel(iconId: Int, textId: Int) {
        iconView.setImageResource(iconId)
        labelView.setText(textId)
    }

    fun setDetailClickListener(listener: (Int, ShortVideo) -> Unit) {
        detailClickListener = listener
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        iconView.isSelected = selected
        labelView.isSelected = selected
    }
}
