/*
 * Reads a Boolean intent extra from an activity, looked up by the given key or else by the
 * property's name, and falls back to a default value.
 */
package com.fentalix.beetsshort.ui

import android.app.Activity
import android.os.Parcelable
import kotlin.reflect.KProperty

class BooleanExtraReader(
    private val key: String?,
    private val defaultValue: Any?
): (Activity?, KProperty<*>) -> Boolean {
    override fun invoke(activity: Activity?, property: KProperty<*>): Boolean  {
        val extraName = key ?: property.name
        val extra: Any? = if (Parcelable::class.java.isAssignableFrom(Boolean::class.javaObjectType)) {
            activity?.intent?.getParcelableExtra<Parcelable>(extraName)
        } else {
            activity?.intent?.getSerializableExtra(extraName)
        }
        // A missing activity, a missing intent or a non-Boolean extra yields defaultValue; if
        // defaultValue is not a Boolean, this cast throws.
        return (extra as? Boolean) ?: defaultValue as Boolean
    }
}
