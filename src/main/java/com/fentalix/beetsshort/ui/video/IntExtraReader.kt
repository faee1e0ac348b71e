/*
 * Reads an Int extra from an activity's intent as a property delegate, using the given key or,
 * when that is null, the property's name.
 */
package com.fentalix.beetsshort.ui.video

import android.app.Activity
import android.os.Parcelable
import kotlin.reflect.KProperty

class IntExtraReader(private val key: String?, private val defaultValue: Any?): (Activity?, KProperty<*>) -> Int {

    override fun invoke(thisRef: Activity?, property: KProperty<*>): Int = this.readInteger(thisRef, property)

    fun readInteger(thisRef: Activity?, property: KProperty<*>): Int{

        val key = key ?: property.name

        if (Parcelable::class.java.isAssignableFrom(Int::class.javaObjectType)) {
            return thisRef?.intent?.getParcelableExtra<Parcelable>(key) as? Int ?: defaultValue as Int
        }

        // A null activity, a missing extra or a non-Int value falls back to defaultValue; the cast
        // throws if defaultValue is null or not an Int.
        return thisRef?.intent?.getSerializableExtra(key) as? Int ?: defaultValue as Int

    }
}
