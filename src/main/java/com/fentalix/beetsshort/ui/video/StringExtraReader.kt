/*
 * Reads a String extra from an activity's intent for a delegated property, looking it up by the
 * given key or, when that key is null, by the property's name.
 */
package com.fentalix.beetsshort.ui.video

import android.app.Activity
import android.os.Parcelable
import kotlin.reflect.KProperty

/**
 * 参数读取类
 */
    class StringExtraReader(private val key: String?,
                            private val defaultValue: Any?): (Activity?, KProperty<*>) -> String {
        // Activity 读取方法
        fun readString(thisRef: Activity?, property: KProperty<*>): String {
            val key = key ?: property.name
            if (Parcelable::class.java.isAssignableFrom(String::class.java)) {
                return thisRef?.intent?.getParcelableExtra<Parcelable>(key) as? String ?: defaultValue as String
            }
            // A null activity or intent, an absent extra or a non-String value all yield
            // defaultValue; that cast throws when defaultValue is null or not a String.
            return thisRef?.intent?.getSerializableExtra(key) as? String ?: defaultValue as String

        }

        // 调用读取方法
        override fun invoke(thisRef: Activity?, property: KProperty<*>): String = this.readString(thisRef, property)
}
