package app.anim

import android.view.animation.Animation
import android.view.animation.TranslateAnimation

/** A vertical slide of a popup's content, from [fromY] to [toY] in parts of its own height. */
class AnimationConfigs(val fromY: Float, val toY: Float) {
    companion object {
        /** Slides the content down out of sight. */
        val DISMISS = AnimationConfigs(0f, 1f)
    }
}

/** Builds a popup's show or dismiss animation from an [AnimationConfigs]. */
class PopupAnimations private constructor() {
    open class Builder(private val config: AnimationConfigs) {
        fun toDismiss(): Animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, config.fromY, Animation.RELATIVE_TO_SELF, config.toY
        ).apply { duration = 300 }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Builder> withConfig(config: AnimationConfigs): T = Builder(config) as T

    companion object {
        fun create() = PopupAnimations()
    }
}
