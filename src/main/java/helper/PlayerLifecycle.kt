package helper

import android.app.Activity
import android.view.WindowManager

/** Keeps the screen on while the player's activity is started. */
class PlayerLifecycle(private val activity: Activity) {
    fun onStart() = activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    fun onStop() = activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}
