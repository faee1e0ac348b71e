/*
 * Clips a host view to a rounded rectangle or a circle and can draw a stroke along the edge. init
 * reads the styled attributes. onSizeChanged stores the size and rebuilds the path and region
 * through updateShape. draw then uses that path with PorterDuff modes to erase everything outside
 * the shape. The path is empty until the first size change, so onSizeChanged must run before draw
 * has any effect. updateStrokeColor resolves a stateful stroke color from the view's current state
 * flags and hands it back to the view.
 */
package app.shape

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import com.fentalix.beetsshort.R

class RoundViewHelper {

    /**
     * 2 selects a circle in updateShape; any other value gives a rounded rectangle.
     */
    private var shapeMode = 1
    /**
     * Eight values as x/y pairs per corner, clockwise from top-left, in the layout
     * Path.addRoundRect expects.
     */
    private var radii = FloatArray(8) { defaultRadius }
    private var strokeWidth: Int = 0

    private var clipBackground = false
    private var clipOutline = false


    private var strokeColor = 0
    /**
     * Fallback colour when the state list has no entry for the view's current state.
     */
    private var defaultStrokeColor = 0
    private var strokeColors: ColorStateList? = null
    private var shape: Stylable? = null


    private val path = Path()
    private val paint = Paint()
    private val region = Region()
    private var bounds = RectF()

    fun getRegion(): Region {
        return region
    }

    fun isClipOutline(): Boolean {
        return clipOutline
    }

    fun isClipBackground(): Boolean {
        return clipBackground
    }

    fun getPath(): Path {
        return path
    }

    fun getBounds(): RectF {
        return bounds
    }

    fun getShape(): Stylable? {
        return shape
    }

    fun getStrokeColor(): Int {
        return strokeColor
    }

    fun getStrokeWidth(): Int {
        return strokeWidth
    }

    fun getRadii(): FloatArray {
        return radii
    }

    fun getShapeMode(): Int {
        return shapeMode
    }

    fun init(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(
                attrs,
                R.styleable.RoundView
            )


            this.shapeMode = array.getInteger(
                R.styleable.RoundView_shapeMode,
                1
            )


            val radius = array.getDimension(
                R.styleable.RoundView_radius,
                defaultRadius
            )
            // Each corner falls back to the shared radius, which falls back to 0. For example
            // radius 8 with topLeftRadius 16 gives [16,16,8,8,8,8,8,8].
            val topLeftRadius = array.getDimension(R.styleable.RoundView_topLeftRadius, radius)
            val topRightRadius = array.getDimension(R.styleable.RoundView_topRightRadius, radius)
            val bottomRightRadius = array.getDimension(
                R.styleable.RoundView_bottomRightRadius, radius
            )
            val bottomLeftRadius = array.getDimension(R.styleable.RoundView_bottomLeftRadius, radius)
            radii = floatArrayOf(
                topLeftRadius, topLeftRadius,
                topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius,
                bottomLeftRadius, bottomLeftRadius
            )


            //stroke color and color state list
            strokeColors = array.getColorStateList(R.styleable.RoundView_strokeColor)
            // Without a colour list the stroke is white, and updateStrokeColor later leaves it
            // unchanged.
            if (strokeColors != null) {
                this.strokeColor = strokeColors!!.defaultColor
                this.defaultStrokeColor = strokeColors!!.defaultColor
            } else {
                this.strokeColor = Color.WHITE
                this.defaultStrokeColor = Color.WHITE
            }
            this.strokeWidth = array.getDimensionPixelSize(R.styleable.RoundView_strokeWidth, 0)
            this.clipBackground = array.getBoolean(R.styleable.RoundView_clipBackground, false)

            array.recycle()
        }
        paint.color = Color.WHITE
        paint.isAntiAlias = true
    }

    fun draw(canvas: Canvas) {
        if (strokeWidth > 0) {
            // The stroke is 2 × strokeWidth wide and centred on the path. Its outer half is
            // cleared by the fill pass below, so strokeWidth pixels remain inside the edge.
            // Erasing the band first keeps the content from showing through a translucent stroke
            // colour.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            paint.color = Color.WHITE
            paint.strokeWidth = (2 * strokeWidth).toFloat()
            paint.style = Paint.Style.STROKE
            canvas.drawPath(path, paint)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
            paint.color = strokeColor
            paint.style = Paint.Style.STROKE
            canvas.drawPath(path, paint)
        }

        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
        // Up to API 27 DST_IN keeps only the pixels under the shape. Newer versions instead erase
        // the rectangle minus the shape, which has the same visible result.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            canvas.drawPath(path, paint)
        } else {
            // clear everything outside the shape
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            val invert = Path()
            // The rectangle size is truncated to whole pixels, matching the integer size in
            // updateShape.
            invert.addRect(
                0f, 0f,
                bounds.width().toInt().toFloat(),
                bounds.height().toInt().toFloat(),
                Path.Direction.CW
            )
            invert.op(path, Path.Op.DIFFERENCE)
            canvas.drawPath(invert, paint)
        }
    }

    fun onSizeChanged(view: View, width: Int, height: Int) {
        // Kotlin's indexed set operator calls RectF.set(0, 0, width, height).
        bounds[0f, 0f, width.toFloat()] = height.toFloat()
        updateShape(view)
    }

    /**
     * Must run again after setRadii, setShapeMode or a padding change, because those setters only
     * store values.
     */
    fun updateShape(view: View) {
        val width = bounds.width().toInt()
        val height = bounds.height().toInt()
        // The shape fills the view minus its padding.
        val viewRect = RectF()
        viewRect.left = view.paddingLeft.toFloat()
        viewRect.top = view.paddingTop.toFloat()
        viewRect.right = (width - view.paddingRight).toFloat()
        viewRect.bottom = (height - view.paddingBottom).toFloat()
        path.reset()

        if (shapeMode == 2) {
            // Half of the shorter padded side. For example a 200×100 view with no padding gives
            // radius 50 centred at (100, 50).
            val radius =
                (if (viewRect.width() >= viewRect.height()) viewRect.height() else viewRect.width()) / 2
            // The centre uses the full size with integer division, not the padded rectangle.
            val center = PointF((width / 2).toFloat(), (height / 2).toFloat())
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                path.addCircle(center.x, center.y, radius, Path.Direction.CW)
                path.moveTo(0f, 0f)
                path.moveTo(width.toFloat(), height.toFloat())
            } else {
                path.moveTo(viewRect.left, center.y - radius)
                // center.y - radius + radius equals center.y, so both branches draw the same
                // circle.
                path.addCircle(center.x, center.y - radius + radius, radius, Path.Direction.CW)
            }
        } else {
            path.addRoundRect(viewRect, radii, Path.Direction.CW)
        }
        val r = Region(
            viewRect.left.toInt(), viewRect.top.toInt(),
            viewRect.right.toInt(), viewRect.bottom.toInt()
        )
        // The region is the path clipped to the padded rectangle and is exposed through getRegion.
        region.setPath(path, r)
    }

    fun setClipOutline(clip: Boolean) {
        clipOutline = clip
    }

    fun setClipBackground(clip: Boolean) {
        clipBackground = clip
    }

    fun setShape(shape: Stylable?) {
        this.shape = shape
    }

    /**
     * Only stores the colour; draw uses it on the next frame.
     */
    fun setStrokeColor2(color: Int) {
        strokeColor = color
    }

    fun setStrokeWidth(strokeWidth: Int) {
        this.strokeWidth = strokeWidth
    }

    /**
     * The array is kept by reference, so later changes by the caller appear at the next
     * updateShape.
     */
    fun setRadii(radii: FloatArray) {
        this.radii = radii
    }

    fun setShapeMode(shapeMode: Int) {
        this.shapeMode = shapeMode
    }

    /**
     * Only views implementing StrokeColorTarget are updated, and only when the colour list is
     * stateful. The resolved colour goes to the view, not into strokeColor. For example an
     * enabled, pressed view sends [state_enabled, state_pressed] and gets the pressed entry, or
     * defaultStrokeColor if nothing matches.
     */
    fun updateStrokeColor(view: View) {
        if (view !is StrokeColorTarget) {
            return
        } else {
            //android:state_checkable	view是否可以切换状态
            //android:state_checked	view是否已经被选中
            //android:state_enabled	view是否可用
            //android:state_focused	view是否获得焦点
            //android:state_pressed	view是否被按下
            //android:state_selected	设置view是否被选择，和setSelected()方法对应

            val states = ArrayList<Int>()
            if (view is Checkable) {
                states.add(android.R.attr.state_checkable)
                if ((view as Checkable).isChecked)
                    states.add(android.R.attr.state_checked)
            }
            if (view.isEnabled)
                states.add(android.R.attr.state_enabled)
            if (view.isFocused)
                states.add(android.R.attr.state_focused)
            if (view.isPressed)
                states.add(android.R.attr.state_pressed)

            if (view.isHovered)
                states.add(android.R.attr.state_hovered)

            if (view.isSelected)
                states.add(android.R.attr.state_selected)
            if (view.isActivated)
                states.add(android.R.attr.state_activated)
            if (view.hasWindowFocus())
                states.add(android.R.attr.state_window_focused)
            if (strokeColors != null && strokeColors!!.isStateful) {
                val colors = IntArray(states.size)
                for (i in states.indices) {
                    val tmp = states[i]
                    colors[i] = tmp
                }
                val color = strokeColors!!.getColorForState(colors, defaultStrokeColor)
                view.setStrokeColor(color)
            }
        }
    }


    companion object {
        /**
         * Corners are square unless attributes or setRadii say otherwise.
         */
        private val defaultRadius = 0f
    }
}
