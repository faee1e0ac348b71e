// Stand-in for razerdp BasePopup (not served): a popup over the whole activity window, its content
// placed by gravity on a dimmed background, dismissed by an outside tap when allowed. Members as this app calls them.
package razerdp.basepopup

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.annotation.LayoutRes

abstract class BasePopupWindow(private val ctx: Context) {

    fun getContext(): Context = ctx

    private val root = FrameLayout(ctx).apply { setBackgroundColor(Color.parseColor("#8f000000")) }
    private val window = PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
    private var contentView: View? = null
    private var gravity = Gravity.CENTER
    private var outSideDismiss = true
    private var dismissing = false

    init {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        root.setOnClickListener { if (outSideDismiss) dismiss() }
    }

    fun createPopupById(@LayoutRes layoutId: Int): View = LayoutInflater.from(ctx).inflate(layoutId, root, false)

    fun setContentView(view: View) {
        contentView?.let { root.removeView(it) }
        contentView = view
        view.isClickable = true
        root.addView(view, FrameLayout.LayoutParams(view.layoutParams ?: FrameLayout.LayoutParams(-2, -2)).apply { gravity = this@BasePopupWindow.gravity })
        onViewCreated(view)
    }

    fun getContentView(): View? = contentView

    open fun onViewCreated(contentView: View) {}

    open fun onCreateShowAnimation(): Animation? = null

    open fun onCreateDismissAnimation(): Animation? = null

    fun setPopupGravity(gravity: Int) = apply {
        this.gravity = gravity
        (contentView?.layoutParams as? FrameLayout.LayoutParams)?.gravity = gravity
    }

    fun setOutSideDismiss(dismiss: Boolean) = apply { outSideDismiss = dismiss }

    fun setOutSideTouchable(touchable: Boolean) = apply { window.isOutsideTouchable = touchable }

    fun setBackgroundColor(color: Int) = apply { root.setBackgroundColor(color) }

    /** A drawable behind the content; 0 for none. */
    fun setBackground(drawableRes: Int) = apply {
        if (drawableRes == 0) root.background = null else root.setBackgroundResource(drawableRes)
    }

    fun <T : View> findViewById(id: Int): T = root.findViewById(id)

    fun isShowing(): Boolean = window.isShowing

    fun showPopupWindow() {
        val activity = findActivity(ctx) ?: return
        if (activity.isFinishing) return
        window.showAtLocation(activity.window.decorView, Gravity.NO_GRAVITY, 0, 0)
        onCreateShowAnimation()?.let { contentView?.startAnimation(it) }
    }

    fun dismiss() {
        if (!window.isShowing || dismissing) return
        val animation = onCreateDismissAnimation()
        val view = contentView
        if (animation == null || view == null) {
            window.dismiss()
            return
        }
        dismissing = true
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(a: Animation) {}
            override fun onAnimationRepeat(a: Animation) {}
            override fun onAnimationEnd(a: Animation) { dismissing = false; window.dismiss() }
        })
        view.startAnimation(animation)
    }

    private tailrec fun findActivity(c: Context): Activity? = when (c) {
        is Activity -> c
        is ContextWrapper -> findActivity(c.baseContext)
        else -> null
    }
}
