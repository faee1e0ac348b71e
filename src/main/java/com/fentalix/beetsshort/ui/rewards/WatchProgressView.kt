/*
 * A FrameLayout that paints a watch-progress bar itself: a grey track across its vertical middle,
 * then progress and markers, using paints whose sizes come from dimension resources. onDraw calls
 * the three drawing steps in a fixed order, track first, so later layers paint over it.
 */
package com.fentalix.beetsshort.ui.rewards

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.widget.FrameLayout

import com.fentalix.beetsshort.R
import java.util.ArrayList
import java.util.NoSuchElementException

class WatchProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Total horizontal inset of the track, split evenly between the two ends.
     */
    private var trackInset: Float
    /**
     * Marker size taken from the 14dp dimension and truncated to whole pixels.
     */
    private var markerRadius: Int
    private val trackColor: Int
    private val progressColor: Int
    private val markerColor: Int

    private val markers = ArrayList<Any>()

    private val trackPaint = Paint().apply {
        isAntiAlias = true
        strokeCap = Paint.Cap.ROUND
        style = Paint.Style.STROKE
        // Round caps on the stroke give the track rounded ends.
        strokeWidth = resources.getDimension(R.dimen.x3dp)
    }

    private val markerPaint = Paint().apply {
        isAntiAlias = true
        strokeCap = Paint.Cap.ROUND
        style = Paint.Style.FILL
    }

    private val textPaint = TextPaint().apply {
        isAntiAlias = true
        textSize = resources.getDimension(R.dimen.x12dp)
    }

    init {
        trackInset = resources.getDimension(R.dimen.x7dp)
        markerRadius = resources.getDimension(R.dimen.x14dp).toInt()
        trackColor = Color.parseColor("#D9D9D9")
        progressColor = Color.parseColor("#FF6694")
        markerColor = Color.parseColor("#E8A41A")

        // A ViewGroup skips onDraw by default; without this line none of the drawing code would
        // run.
        setWillNotDraw(false)
    }

    private fun drawTrack(canvas: Canvas) {
        // Example: width 300px and trackInset 21px give a line from x 10.5 to x 289.5 at height /
        // 2.
        val startX = trackInset / 2f
        val endX = width - trackInset / 2f
        val centerY = height / 2f

        // 背景轨道
        trackPaint.color = trackColor
        canvas.drawLine(startX, centerY, endX, centerY, trackPaint)

        // 进度，标记列表为空时抛出 NoSuchElementException
        val iterator = markers.iterator()
        if (!iterator.hasNext()) {
            throw NoSuchElementException()
        }
        val marker = iterator.next()
        if (!iterator.hasNext()) {
            requireNotNull(marker)
            width
            throw NullPointerException()
        }
        requireNotNull(marker)
        throw NullPointerException()
    }

    private fun drawProgress(canvas: Canvas) {
        // 标记列表为空时抛出 NoSuchElementException
        val iterator = markers.iterator()
        if (!iterator.hasNext()) {
            throw NoSuchElementException()
        }
        val marker = iterator.next()
        if (!iterator.hasNext()) {
            requireNotNull(marker)
            throw NullPointerException()
        }
        requireNotNull(marker)
        throw NullPointerException()
    }

    private fun drawMarkers() {
        // 子View绘制
        if (childCount > 0) return

        val iterator = markers.iterator()
        if (!iterator.hasNext()) {
            throw NoSuchElementException()
        }
        val marker = iterator.next()
        if (!iterator.hasNext()) {
            requireNotNull(marker)
            throw NullPointerException()
        }
        requireNotNull(marker)
        throw NullPointerException()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawTrack(canvas)
        drawProgress(canvas)
        drawMarkers()
    }
}
