/*
 * Hosts children like a FrameLayout, but clips them, the background and its own drawing to an
 * inner rounded-rectangle or oval. It strokes a linear-gradient border in the ring between that
 * shape and the padding edge. updateRects derives an outer stroke rectangle and an inner content
 * rectangle from the size, padding and border width, then caches the content shape in contentPath.
 * Size, measure, padding and shape changes all refresh that cache. draw and dispatchDraw draw
 * under that clip and stroke the border afterwards unclipped, and the two getters hand out copies
 * of the cached shapes.
 */
package com.fentalix.beetsshort.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.core.graphics.withSave

class GradientBorderLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Stroked, not filled: the line of borderWidth is centered on outerRect.
     */
    private val borderPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
    }
    private val borderPath: Path = Path()
    /**
     * Cached clip shape, kept current by updateContentPath instead of being rebuilt on every draw.
     */
    private val contentPath: Path = Path()
    private val outerRect: RectF = RectF()
    /**
     * Marks the stroke's inner edge.
     */
    private val innerRect: RectF = RectF()
    private val matrix: Matrix = Matrix()
    private var uniformCorners: Boolean = true
    private var borderWidth: Float = 0f
    private var cornerRadius: Float = 0f
    private var oval: Boolean = false

    private var gradientAngle: Int = 0

    private var cornerRadiusTopLeft: Float = 0f
    private var cornerRadiusTopRight: Float = 0f
    private var cornerRadiusBottomLeft: Float = 0f
    private var cornerRadiusBottomRight: Float = 0f
    private var gradient: LinearGradient? = null
    private var borderColors: IntArray = intArrayOf(
        Color.TRANSPARENT,
        Color.TRANSPARENT,
        Color.TRANSPARENT,
        Color.TRANSPARENT
    )
    private var gradientPositions: FloatArray = floatArrayOf(0.0f, 0.33f, 0.66f, 1.0f)


    init {
        // 让 ViewGroup 的 onDraw 被调用
        setWillNotDraw(false)
        // This clips each child to its own bounds; the rounded or oval shape itself comes from
        // contentPath.
        clipChildren = true
    }

    /**
     * 绘制边框
     */
    private fun drawBorder(canvas: Canvas) {
        // With no positive width nothing is stroked and borderPath keeps whatever it last held, so
        // getBorderPath is empty until a positive border has been drawn once.
        if (borderWidth > 0) {
            borderPath.reset()
            if (oval) {
                borderPath.addOval(outerRect, Path.Direction.CW)
            } else {
                if (!uniformCorners) {
                    // 不是统一的圆角
                    val radii = floatArrayOf(
                        cornerRadiusTopLeft, cornerRadiusTopLeft,
                        cornerRadiusTopRight, cornerRadiusTopRight,
                        cornerRadiusBottomRight, cornerRadiusBottomRight,
                        cornerRadiusBottomLeft, cornerRadiusBottomLeft
                    )
                    // The radii pairs run clockwise from top-left: top-left, top-right,
                    // bottom-right, bottom-left.
                    borderPath.addRoundRect(outerRect, radii, Path.Direction.CW)
                } else {
                    borderPath.addRoundRect(
                        outerRect,
                        cornerRadius,
                        cornerRadius,
                        Path.Direction.CW
                    )
                }
            }
            // Callers restore the canvas before this, because contentPath lies inside the stroke's
            // inner edge and would clip the stroke away.
            canvas.drawPath(borderPath, borderPaint)
        }
    }

    /**
     * 更新边框渐变
     */
    private fun updateGradient(w: Int, h: Int) {
        // An early return keeps the previous shader; onSizeChanged and setBorderWidth rerun this
        // once both size and width are usable.
        if (w == 0 || h == 0) return
        if (borderWidth <= 0) return
        val width = w.toFloat()
        val height = h.toFloat()

        var x0 = 0f
        var y0 = 0f
        var x1 = 0f
        var y1 = 0f

        // The angle selects corner endpoints: 270, the setGradient default, runs from (0,0) to
        // (0,h), top to bottom, and 45 runs bottom-left to top-right. Unmatched remainders,
        // including negative ones, default to left-to-right.
        when (gradientAngle % 360) {
            0 -> {
                x1 = width
            }

            45 -> {
                x1 = width
                y0 = height
            }

            90 -> {
                y0 = height
            }

            135 -> {
                x0 = width
                y0 = height
            }

            180 -> {
                x0 = width
            }

            225 -> {
                x0 = width
                y1 = height
            }

            270 -> {
                y1 = height
            }

            315 -> {
                x1 = width
                y1 = height
            }

            else -> {
                // 默认从左到右横向渐变
                x1 = width
            }
        }
        // Spans the full view including padding; CLAMP holds the end colors past the endpoints.
        gradient = LinearGradient(
            x0, y0, x1, y1,
            borderColors, gradientPositions,
            Shader.TileMode.CLAMP
        )
        borderPaint.shader = gradient
    }

    private fun updateStrokeWidth() {
        borderPaint.strokeWidth = borderWidth
    }

    /**
     * Must run after innerRect changes and after any oval or corner change, otherwise drawing
     * stays clipped to the old shape.
     */
    private fun updateContentPath() {
        contentPath.reset()
        if (oval) {
            contentPath.addOval(innerRect, Path.Direction.CW)
        } else {
            if (!uniformCorners) {
                // 不是统一的圆角
                val radii = floatArrayOf(
                    cornerRadiusTopLeft, cornerRadiusTopLeft,
                    cornerRadiusTopRight, cornerRadiusTopRight,
                    cornerRadiusBottomRight, cornerRadiusBottomRight,
                    cornerRadiusBottomLeft, cornerRadiusBottomLeft
                )
                // The radii array is ordered top-left, top-right, bottom-right, bottom-left, as
                // addRoundRect expects.
                contentPath.addRoundRect(innerRect, radii, Path.Direction.CW)
            } else {
                contentPath.addRoundRect(
                    innerRect,
                    cornerRadius,
                    cornerRadius,
                    Path.Direction.CW
                )
            }
        }
    }

    /**
     * 更新外层边框和内层视图区域
     */
    private fun updateRects() {
        // Example: width 200, padding 10, border 6 gives outerRect 13..187, so the stroke covers
        // 10..190, and innerRect 16..184. Content therefore starts exactly where the stroke ends.
        outerRect.set(
            paddingLeft + borderWidth / 2,
            paddingTop + borderWidth / 2,
            width - paddingRight - borderWidth / 2,
            height - paddingBottom - borderWidth / 2
        )
        innerRect.set(
            (paddingLeft + borderWidth),
            (paddingTop + borderWidth),
            width - paddingRight - borderWidth,
            height - paddingBottom - borderWidth
        )
        updateContentPath()
    }

    /**
     * Only FrameLayout.LayoutParams pass. ViewGroup converts any other params through
     * generateLayoutParams when a child is added.
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean {
        return p is FrameLayout.LayoutParams
    }

    override fun dispatchDraw(canvas: Canvas) {
        canvas.withSave {
            // 裁剪掉边框部分，保证子 View 不覆盖边框
            clipPath(contentPath)
            // Children are drawn under the content clip, so no child paints over the border ring.
            super.dispatchDraw(this)
            // 恢复画布后绘制边框
        }
        drawBorder(canvas)
    }

    override fun draw(canvas: Canvas) {
        canvas.withSave {
            // super.draw paints the background, onDraw, the children and the foreground, all under
            // this clip, so a background fills only the inner shape.
            clipPath(contentPath)
            super.draw(this)
        }
        drawBorder(canvas)
    }

    /**
     * Returns a copy so callers cannot alter the path this view strokes; it holds the shape from
     * the most recent drawBorder.
     */
    fun getBorderPath(): Path {
        val outPath = Path()
        outPath.addPath(borderPath)
        return outPath
    }

    fun getContentPath(): Path {
        // A copy of the shape from the last updateRects or shape change.
        return Path().also {
            it.addPath(contentPath)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // updateRects reads width and height, which at this point still hold the size from the
        // previous layout. onSizeChanged recalculates once a new size is assigned.
        updateRects()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // This is the first point where a border set before layout can get its shader.
        updateGradient(w, h)
        updateRects()
    }

    /**
     * 设置单一渐变色
     * @param color 颜色
     */
    fun setBorderColor(@ColorInt color: Int) {
        this.borderColors = intArrayOf(color, color, color, color)
        updateGradient(width, height)
        invalidate()
    }

    /**
     * 设置边框宽度（单位像素）
     */
    fun setBorderWidth(borderWidth: Float) {
        if (this.borderWidth == borderWidth) {
            return
        }
        // Stored before updateGradient, which returns early while the width is not positive.
        this.borderWidth = borderWidth
        updateStrokeWidth()
        updateGradient(width, height)
        // The inner rect and content path shrink or grow by the new width.
        updateRects()
        invalidate()
    }

    /**
     * 设置统一四角圆角
     */
    fun setCornerRadius(radius: Float) {
        // A call made while uniformCorners is false always goes through and restores uniform mode.
        if (this.cornerRadius == radius && this.uniformCorners) {
            return
        }
        this.cornerRadius = radius
        this.cornerRadiusTopLeft = radius
        this.cornerRadiusTopRight = radius
        this.cornerRadiusBottomLeft = radius
        this.cornerRadiusBottomRight = radius

        this.uniformCorners = true
        // contentPath is cached, so a shape change must rebuild it here; drawBorder rebuilds
        // borderPath by itself.
        updateContentPath()
        invalidate()
    }


    /**
     * 设置是否绘制为椭圆（会忽略圆角）
     */
    fun setOval(oval: Boolean) {
        if (this.oval != oval) {
            this.oval = oval
            // Oval overrides the corner radii in both the clip and the border.
            updateContentPath()
            invalidate()
        }
    }

    override fun setPadding(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.setPadding(left, top, right, bottom)
        // Padding moves both rects. Without this, the clip and border would stay at the old
        // padding until the next measure or size change.
        updateRects()
    }

    override fun setPaddingRelative(
        start: Int,
        top: Int,
        end: Int,
        bottom: Int
    ) {
        super.setPaddingRelative(start, top, end, bottom)
        // Relative padding needs the same refresh.
        updateRects()
    }

    /**
     * 设置渐变
     * @param color0 渐变第一个颜色
     * @param color1 渐变第二个颜色
     * @param color2 渐变第三个颜色
     * @param color3 渐变第四个颜色
     * @param angle 渐变角度，取 45 的倍数，0 表示水平
     */
    fun setGradient(@ColorInt color0: Int, @ColorInt color1: Int, @ColorInt color2: Int, @ColorInt color3: Int, angle: Int = 270) {
        this.borderColors = intArrayOf(color0, color1, color2, color3)
        // The positions are reset to the defaults; the angle is stored as given and reduced modulo
        // 360 in updateGradient.
        this.gradientPositions = floatArrayOf(0.0f, 0.33f, 0.66f, 1.0f)
        this.gradientAngle = angle
        updateGradient(width, height)
        invalidate()
    }
}
