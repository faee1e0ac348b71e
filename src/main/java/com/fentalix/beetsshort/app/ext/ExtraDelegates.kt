package com.fentalix.beetsshort.app.ext

import android.app.Activity
import com.fentalix.beetsshort.ui.splash.IntentExtraDelegate
import delegate.ActivityExtras

/** The String extra [name] of this activity's intent, or [defaultValue]. */
fun Activity.lazyWith(name: String, defaultValue: String) = ActivityExtras.extra(this, IntentExtraDelegate(name, defaultValue))
