/*
 * Implements the SDK's favourite (Collect) control as a 32dp icon over a one-line label whose
 * selected state mirrors whether the short play's id is in MVVideoConfig.followUrlList. The SDK
 * asks getCurrentStatus for the stored state and pushes a status back through setCurrentStatus. On
 * a tap it calls onClicked, which writes the change to MVVideoConfig and returns the new status.
 * Every lookup and update uses shortPlay.id.toString(), so an id of 123 is stored and matched as
 * "123". Layout matches the other control buttons: icon on top, label below, both centred.
 */
package com.fentalix.beetsshort.ui.video.control

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.bytedance.sdk.shortplay.api.PSSDK
import com.bytedance.sdk.shortplay.api.PSSDK.ControlStatus
import com.bytedance.sdk.shortplay.api.PSSDK.StatusExtraInfo
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.bytedance.sdk.shortplay.api.ShortPlayFragment
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig
import com.fentalix.beetsshort.widget.LayoutView
import me.grantland.widget.AutofitTextView

/**
 * 说明：收藏
 */
class FavoritesButton @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LayoutView(context, attrs, defStyleAttr),
        PSSDK.IControlStatusView {
    private val iconView: AppCompatImageView
    private val labelView: AutofitTextView
    init {
        iconView = AppCompatImageView(context).also { view ->
            view.layoutParams = SizedLayoutParams(dpToPx(32), dpToPx(32))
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

    /**
     * Empty because this control takes its state through the status callbacks, not through
     * per-item binding.
     */
    override fun bindItemData(fragment: ShortPlayFragment, shortPlay: ShortPlay, index: Int) {}

    override fun getControlViewType(): PSSDK.ControlViewType = PSSDK.ControlViewType.Collect


    override fun getCurrentStatus(shortPlay: ShortPlay, index: Int): ControlStatus {
        return if (MVVideoConfig.followUrlList.contains(shortPlay.id.toString())) {
            ControlStatus.Selected
        } else {
            ControlStatus.Normal
        }
    }

    override fun setCurrentStatus(
            shortPlay: ShortPlay,
            index: Int,
            controlStatus: ControlStatus,
            statusExtraInfo: StatusExtraInfo
    ) {
        // Shows as selected only when the SDK says Selected and the id is also in the stored list,
        // so a Selected status for an id missing from the list renders unselected.
        setSelected(
                controlStatus == ControlStatus.Selected &&
                        MVVideoConfig.followUrlList.contains(shortPlay.id.toString())
        )
    }

    override fun onClicked(shortPlay: ShortPlay, index: Int, controlStatus: ControlStatus): ControlStatus {
        // Toggles: from Normal the id is recorded with flag 1 and Selected is returned; from any
        // other status it is recorded with flag 0 and Normal is returned.
        return if (controlStatus == ControlStatus.Normal) {
            MVVideoConfig.updateFollowUrlList(shortPlay.id.toString(), 1)
            ControlStatus.Selected
        } else {
            MVVideoConfig.updateFollowUrlList(shortPlay.id.toString(), 0)
            ControlStatus.Normal
        }
    }

    override fun setSelected(selected: Boolean) {
        // Passes the state to both children so state-dependent drawables or colours on them follow
        // it.
        super.setSelected(selected)
        iconView.isSelected = selected
        labelView.isSelected = selected
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureChild(iconView)
        measureChild(labelView)

        // Width is the wider child's outer width and height the two outer heights added together.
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
}
