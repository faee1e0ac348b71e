package floatwindow

/**
 * The window that floats a drama over other apps. The tree holds no view for it, so none is ever
 * put on screen: [show] finds nothing to show and [isShowing] stays false.
 */
object FloatWindowManager {
    private var showing = false

    fun isShowing() = showing

    fun show() {}
}
