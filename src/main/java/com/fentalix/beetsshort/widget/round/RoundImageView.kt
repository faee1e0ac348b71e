/*
 * Adds rounded, stroked shapes to the AppCompat image view, with the geometry, colors and flags
 * kept in a RoundViewHelper. Setters and size changes feed the helper, and then invalidate asks
 * the helper to rebuild its shape before redrawing. draw and onDraw clip to, or paint over, the
 * helper's path and bounds, and the Checkable state is stored in the helper's clip-outline flag.
 */
package com.fentalix.beetsshort.widget.round

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView
import app.shape.RoundViewHelper
import app.shape.StrokeColorTarget
import app.shape.Stylable

open class RoundImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr),
    StrokeColorTarget,
    Checkable {
    private val roundHelper = RoundViewHelper()

    init {
        roundHelper.init(context,attrs)
    }

    /**
     * Under Android's touch dispatch, returning false for an ACTION_DOWN means the rest of that
     * gesture is not delivered to this view.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action
        // Ignore touches that start outside the rounded region
        if (action == MotionEvent.ACTION_DOWN && !roundHelper.getRegion().contains(
                ev.x.toInt(),
                ev.y.toInt()
            )
        ) {
            return false
        }
        when (action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> refreshDrawableState()

            // Pressed is cleared before the refresh so that the stroke color recomputed in
            // drawableStateChanged does not keep its pressed look.
            MotionEvent.ACTION_CANCEL -> {
                isPressed = false
                refreshDrawableState()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun draw(canvas: Canvas) {
        // When the background is clipped, the whole draw pass, background included, is limited to
        // the helper's path. Save and restore keep the clip from reaching later drawing on the
        // same canvas.
        if (roundHelper.isClipBackground()) {
            canvas.save()
            canvas.clipPath(roundHelper.getPath())
            super.draw(canvas)
            canvas.restore()
        } else super.draw(canvas)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        roundHelper.updateStrokeColor(this)
    }

    /**
     * The getter reads only the first value of the radii array, the left-top corner. The setter
     * writes the same value to all four corners through setCorners.
     */
    open var radius: Float
        get() = roundHelper.getRadii()[0]
        set(value) = setCorners(value, value, value, value)

    open var shapeMode: Int
        get() = roundHelper.getShapeMode()
        set(value) {
            roundHelper.setShapeMode(value)
            invalidate()
        }

    open fun getStrokeColor(): Int = roundHelper.getStrokeColor()

    open var strokeWidth: Int
        get() = roundHelper.getStrokeWidth()
        set(strokeWidth) {
            roundHelper.setStrokeWidth(strokeWidth)
            invalidate()
        }

    override fun invalidate() {
        // Errors while updating the shape are ignored
        try {
            roundHelper.updateShape(this)
        } catch (e: Exception) {
        }
        super.invalidate()
    }

    override fun isChecked(): Boolean = roundHelper.isClipOutline()

    override fun onDraw(canvas: Canvas) {
        // The image and the helper's drawing share one offscreen layer bounded by the helper's
        // bounds, and restore composites that layer back onto the canvas.
        canvas.saveLayer(roundHelper.getBounds(), null, Canvas.ALL_SAVE_FLAG)
        super.onDraw(canvas)
        roundHelper.draw(canvas)
        canvas.restore()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The helper receives each new width and height, because its path, region and bounds are
        // read by the drawing and touch code above.
        roundHelper.onSizeChanged(this, w, h)
    }

    override fun setChecked(checked: Boolean) {
        // Only a real change updates the flag, refreshes drawable state and tells the listener.
        if (roundHelper.isClipOutline() != checked) {
            roundHelper.setClipOutline(checked)
            refreshDrawableState()
            roundHelper.getShape()?.onCheckedChanged(this, checked)
        }
    }

    open fun setClipBackground(clip: Boolean) {
        roundHelper.setClipBackground(clip)
        invalidate()
    }

    fun setOnCheckedChangeListener(listener: Stylable) {
        roundHelper.setShape(listener)
    }

    override fun setStrokeColor(color: Int) {
        roundHelper.setStrokeColor2(color)
        invalidate()
    }

    override fun toggle() {
        setChecked(!roundHelper.isClipOutline())
    }

    open fun setCorners(
        leftTop: Float,
        rightTop: Float,
        rightBottom: Float,
        leftBottom: Float
    ) {
        // Each corner gives an equal x and y radius, in the order left-top, right-top,
        // right-bottom, left-bottom. For example, setCorners(8f, 8f, 0f, 0f) stores [8, 8, 8, 8,
        // 0, 0, 0, 0], and radius then reads 8.
        roundHelper.setRadii(
            floatArrayOf(
                leftTop, leftTop,
                rightTop, rightTop,
                rightBottom, rightBottom,
                leftBottom, leftBottom
            )
        )
        invalidate()
    }
}
