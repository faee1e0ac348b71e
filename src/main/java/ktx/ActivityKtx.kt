package ktx

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.ext.openVideoDetail
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A property read from the activity's intent extras by [reader], keyed by the property's name unless it names one. */
fun <T> extraDelegate(activity: Activity?, reader: (Activity?, KProperty<*>) -> T): ReadOnlyProperty<Any?, T> =
    ReadOnlyProperty { _, property -> reader(activity, property) }

/** Opens the drama detail player with [params] as extras (app.ext's openVideoDetail). */
fun openPlayer(activity: FragmentActivity, vararg params: Pair<String, Any?>) = activity.openVideoDetail(*params)
