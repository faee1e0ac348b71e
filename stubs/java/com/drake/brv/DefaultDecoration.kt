// Stand-in for drake BRV's DefaultDecoration (served only from JitPack): a divider of a given size and
// colour between items of a list or grid, as this app configures it.
package com.drake.brv

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.annotaion.DividerOrientation

class DefaultDecoration(private val context: Context) : RecyclerView.ItemDecoration() {

    /** HORIZONTAL draws lines between the rows of a vertical list; VERTICAL between columns; GRID both. */
    var orientation = DividerOrientation.HORIZONTAL
    var startVisible = false
    var endVisible = false
    var includeVisible: Boolean
        get() = startVisible && endVisible
        set(value) { startVisible = value; endVisible = value }

    private var size = 1
    private val paint = Paint().apply { color = 0 }

    /** [width] in pixels, or in dp when [dp] is true. */
    @JvmOverloads
    fun setDivider(width: Int = 1, dp: Boolean = false) {
        size = if (dp) (width * context.resources.displayMetrics.density + 0.5f).toInt() else width
    }

    fun setColor(@ColorInt color: Int) { paint.color = color }

    private var marginStart = 0
    private var marginEnd = 0

    /** Insets of a drawn divider from the item's start and end, in pixels or in dp when [dp] is true. */
    @JvmOverloads
    fun setMargin(start: Int = 0, end: Int = 0, dp: Boolean = false) {
        val scale = if (dp) context.resources.displayMetrics.density else 1f
        marginStart = (start * scale + 0.5f).toInt()
        marginEnd = (end * scale + 0.5f).toInt()
    }

    /** A divider the size of the drawable (its height, or width between columns), in its colour. */
    fun setDrawable(@DrawableRes drawable: Int) {
        val d = ContextCompat.getDrawable(context, drawable)!!
        size = maxOf(d.intrinsicHeight, 1)
        paint.color = (d as? android.graphics.drawable.GradientDrawable)?.color?.defaultColor ?: 0
    }

    fun setShowLast(show: Boolean) { endVisible = show }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        if (position < 0) return
        val span = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val vertical = (parent.layoutManager as? androidx.recyclerview.widget.LinearLayoutManager)?.orientation != RecyclerView.HORIZONTAL
        if (orientation == DividerOrientation.GRID && span > 1) {
            val column = position % span
            outRect.left = column * size / span
            outRect.right = size - (column + 1) * size / span
            if (position >= span) outRect.top = size
            return
        }
        val first = position == 0
        val last = position == count - 1
        val before = if (first && !startVisible) 0 else if (first) size else 0
        val after = if (last && !endVisible) 0 else size
        if (vertical) { outRect.top = before; outRect.bottom = after } else { outRect.left = before; outRect.right = after }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (paint.color == 0) return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            canvas.drawRect(
                (child.left + marginStart).toFloat(), child.bottom.toFloat(), (child.right - marginEnd).toFloat(),
                (child.bottom + size).toFloat(), paint
            )
        }
    }
}
