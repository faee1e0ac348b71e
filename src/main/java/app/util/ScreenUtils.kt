/*
 * Screen helpers: a cached display density, dp-to-pixel conversion, and finding the Activity and
 * content view behind a Context.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import com.fentalix.beetsshort.AppApplication
import kotlin.math.roundToInt

object ScreenUtils {
    private var density = 0F

    @JvmStatic
    fun getDensity(): Float {
        // The density is worked out once as densityDpi / 160, so 480 dpi gives 3.0, and dpToPx(10)
        // then gives 30.
        if (density <= 0) {
            density =
                AppApplication.instance.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT
        }
        return density;
    }

    @JvmStatic
    fun getContentViewOf(context: Context): ViewGroup? {
        return getContentView(getActivity(context))
    }

    @JvmStatic
    fun getContentView(activity: Activity?): ViewGroup? {
        if (activity == null) {
            return null
        }
        val root = activity.findViewById<View>(android.R.id.content)
        if (root !is ViewGroup) {
            return null
        }
        return root
    }

    @JvmStatic
    fun dpToPx(dp: Int): Int {
        return (dp * getDensity()).roundToInt()
    }

    @JvmStatic
    fun getActivity(ctx: Context?): Activity? {
        if (ctx == null) {
            return null
        }
        if (ctx is Activity) {
            return ctx
        }
        // Unwraps nested wrappers one level at a time. A chain that ends in something that is
        // neither a wrapper nor an Activity gives null.
        if (ctx is ContextWrapper) {
            return getActivity(ctx.baseContext)
        }
        return null
    }
}
