package ktx

import android.app.Activity
import android.content.Intent
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import navigation.IntentExtras

/** A property read from the activity's intent extras by [reader], keyed by the property's name unless it names one. */
fun <T> extraDelegate(activity: Activity?, reader: (Activity?, KProperty<*>) -> T): ReadOnlyProperty<Any?, T> =
    ReadOnlyProperty { _, property -> reader(activity, property) }

/** Opens the drama detail player with [params] as extras (the activity the manifest declares for it). */
fun openPlayer(activity: Activity, vararg params: Pair<String, Any?>) {
    val intent = Intent().setClassName(activity, "com.fentalix.beetsshort.ui.video.VideoDetailActivity")
    activity.startActivityForResult(IntentExtras.putAll(intent, *params), 450001)
}
