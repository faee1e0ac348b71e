/*
 * Reads a String intent extra by key or property name; a null activity, absent extra or non-String
 * value gives defaultValue.
 */
package com.fentalix.beetsshort.ui.video

import android.app.Activity
import android.os.Parcelable
import kotlin.reflect.KProperty

class StringExtraResolver(
    private val key: String?,
    private val defaultValue: Any?
) : (Activity?, KProperty<*>) -> String {
    override fun invoke(activity: Activity?, it: KProperty<*>): String {
        val keyName = key ?: it.name
        // String is not Parcelable; a non-String defaultValue makes the final cast throw.
        return if (Parcelable::class.java.isAssignableFrom(String::class.java)) {
            activity?.intent?.getParcelableExtra<Parcelable?>(keyName) as? String
        } else {
            activity?.intent?.getSerializableExtra(keyName) as? String
        } ?: defaultValue as String
    }
}
