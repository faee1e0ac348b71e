/*
 * Builds the profile page as one custom layout: a banner across the top, a default avatar with a
 * bold "Visitor" name beside it, and three stacked MinePageMenuView rows. Every child is created
 * and attached in its property initializer. onMeasure gives each menu row a width inset 12dp on
 * both sides, and onLayout positions the children from the avatar downward, each step reading the
 * edges of a view placed just before it.
 */
package com.fentalix.beetsshort.widget.mine

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.marginStart
import androidx.core.view.marginTop
import com.blankj.utilcode.util.ScreenUtils
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.widget.LayoutView

class MinePageView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LayoutView(context, attrs, defStyleAttr) {
    private val banner =
        AppCompatImageView(context).apply {
            // The banner's height is the full screen height divided by 1.5, for example 1600px on
            // a 2400px-tall screen. The integer conversion drops any fraction.
            layoutParams = SizedLayoutParams(
                LayoutParams.MATCH_PARENT,
                (ScreenUtils.getScreenHeight() / 1.5).toInt()
            )
            addView(this)
        }
    private val avatar =
        AppCompatImageView(context).apply {
            layoutParams = SizedLayoutParams(dpToPx(68), dpToPx(68)).apply {
                marginStart = dpToPx(22)
                topMargin = dpToPx(30)
            }
            setImageResource(R.drawable.ic_avatar_default)
            addView(this)
        }
    private val nameText =
        AppCompatTextView(context).apply {
            layoutParams = SizedLayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = dpToPx(12)
            }
            setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                17f
            )
            includeFontPadding = false
            paint.isFakeBoldText = true
            setTextColor(Color.WHITE)
            text = "Visitor"
            addView(this)
        }
    val languageMenu =
        MinePageMenuView(context).apply {
            // The outer this@MinePageView is needed because the menu row is also a LayoutView.
            // Without it, dpToPx and addView inside apply would resolve on the row itself, and the
            // row would be added into itself.
            layoutParams = SizedLayoutParams(LayoutParams.WRAP_CONTENT, this@MinePageView.dpToPx(48))
            setItem(R.drawable.ic_mine_language, R.string.language)
            this@MinePageView.addView(this)
        }
    val historyMenu =
        MinePageMenuView(context).apply {
            layoutParams = SizedLayoutParams(LayoutParams.WRAP_CONTENT, this@MinePageView.dpToPx(48))
            setItem(R.drawable.ic_mine_history, R.string.history)
            this@MinePageView.addView(this)
        }
    val settingMenu =
        MinePageMenuView(context).apply {
            layoutParams = SizedLayoutParams(LayoutParams.WRAP_CONTENT, this@MinePageView.dpToPx(48))
            setItem(R.drawable.ic_mine_settings, R.string.setting)
            this@MinePageView.addView(this)
        }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        placeView(banner, 0, 0)
        // At density 3, a 68dp avatar at 30dp from the top spans y 90 to 294, so its middle is 294
        // - 102 = 192. A 51px-tall name then gets top 192 - 25 = 167.
        placeView(avatar, avatar.marginStart, avatar.marginTop)
        // Name is vertically centered on the avatar
        placeView(
            nameText,
            avatar.right + nameText.marginStart,
            avatar.bottom - avatar.measuredHeight / 2 - nameText.measuredHeight / 2
        )
        // Rows start 12dp from the left and 45dp below the avatar. Each later row reuses the first
        // row's left and starts at the previous row's bottom, so the rows touch with no gap and
        // must be placed in this order.
        placeView(languageMenu, dpToPx(12), avatar.bottom + dpToPx(45))
        placeView(historyMenu, languageMenu.left, languageMenu.bottom)
        placeView(settingMenu, languageMenu.left, historyMenu.bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureChild(banner)
        measureChild(avatar)
        measureChild(nameText)
        // This relies on the measuredWidth set by super.onMeasure above. For a 1080px width at
        // density 3, each row gets an exact 1080 - 72 = 1008px instead of the WRAP_CONTENT width
        // in its layout parameters.
        val menuWidth = measuredWidth - dpToPx(12) * 2
        languageMenu.measure(exactSpec(menuWidth), getHeightMeasureSpec(languageMenu, this))
        historyMenu.measure(exactSpec(menuWidth), getHeightMeasureSpec(historyMenu, this))
        settingMenu.measure(exactSpec(menuWidth), getHeightMeasureSpec(settingMenu, this))
        setMeasuredDimension(
            exactSpec(widthMeasureSpec),
            exactSpec(heightMeasureSpec)
        )
    }
}
