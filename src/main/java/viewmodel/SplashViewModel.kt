package viewmodel

import android.app.Activity
import app.startup.SplashStartupHelper

/** The splash screen's view model: SplashStartupHelper under the names LauncherActivity calls. */
class SplashViewModel : SplashStartupHelper() {
    /** Applies the app language and counts this cold start against the splash ad's new-user protection. */
    fun init(activity: Activity) {
        applyLanguage(activity)
        recordSplashShow()
    }

    /** True while the new-user protection holds: the splash goes on without its ad. */
    fun isLoaded() = isProtectActive()

    /** The splash ad is on screen: the first-splash event, once. */
    fun refresh() = markFirstSplash()

    /** Nothing of this model loads past init. */
    fun cancelLoad() {}
}
