/*
 * Paints a TextView's text with a vertical two-color gradient, by setting a shader on its paint
 * and invalidating the view.
 */
package app.util

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView

fun TextView.applyGradient() {
    val colors = intArrayOf(
        Color.parseColor("#FFF48D"),
        Color.parseColor("#FFCC48"),
    )
    // positioning for each color
    // optional: by default color are equally distributed
    val positions = floatArrayOf(
        0f,
        1f,
    )

    // The height is read when this is called, so the gradient only matches the text after layout.
    val gradient = LinearGradient(0f, 0f, 0f, this.height.toFloat(), colors, positions, Shader.TileMode.CLAMP)
    this.paint.shader = gradient
    this.invalidate()
}
