/*
 * Reads a Long intent extra for a delegated property, using key or else the property name, and
 * defaultValue when nothing usable is found.
 */
package com.fentalix.beetsshort.ui.video

import android.app.Activity
import android.os.Parcelable
import kotlin.reflect.KProperty

class LongExtraResolver(
    private val key: String?,
    private val defaultValue: Any?
) : (Activity?, KProperty<*>) -> Long {
    override fun invoke(activity: Activity?, it: KProperty<*>): Long {
        val keyName = key ?: it.name
        // Long is not Parcelable, so this test is false and the serializable branch runs.
        return if (Parcelable::class.java.isAssignableFrom(Long::class.javaObjectType)) {
            activity?.intent?.getParcelableExtra<Parcelable?>(keyName) as? Long
        } else {
            activity?.intent?.getSerializableExtra(keyName) as? Long
        } ?: defaultValue as Long
    }
}
