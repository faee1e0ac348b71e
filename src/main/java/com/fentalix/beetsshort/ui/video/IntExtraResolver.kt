/*
 * Reads an Int intent extra for a delegated property, keyed by key or else the property name, with
 * defaultValue as the fallback.
 */
package com.fentalix.beetsshort.ui.video

import android.app.Activity
import android.os.Parcelable
import kotlin.reflect.KProperty

class IntExtraResolver(
    private val key: String?,
    private val defaultValue: Any?
) : (Activity?, KProperty<*>) -> Int {
    override fun invoke(activity: Activity?, it: KProperty<*>): Int {
        val keyName = key ?: it.name
        // Integer is not Parcelable, so the serializable lookup always runs.
        return if (Parcelable::class.java.isAssignableFrom(Int::class.javaObjectType)) {
            activity?.intent?.getParcelableExtra<Parcelable?>(keyName) as? Int
        } else {
            activity?.intent?.getSerializableExtra(keyName) as? Int
        } ?: defaultValue as Int
    }
}
