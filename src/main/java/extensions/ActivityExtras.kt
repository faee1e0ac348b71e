package extensions

import android.app.Activity
import kotlin.properties.ReadOnlyProperty

/** The intent extra under [key] (the property's name when null), else [defaultValue]. */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
fun <T> Activity.getExtra(key: String?, defaultValue: T) =
    ReadOnlyProperty<Any?, T> { _, property -> intent?.extras?.get(key ?: property.name) as? T ?: defaultValue }
