/*
 * Serves as a property reader: given an activity and a property, it returns a String intent extra
 * or a default.
 */
package com.fentalix.beetsshort.ui.splash

import android.app.Activity
import android.os.Parcelable
import kotlin.jvm.functions.Function2
import kotlin.reflect.KProperty

/**
 * 从 Activity 的 Intent 中读取 String 类型的 extra，缺失时返回默认值。
 * 未指定 name 时以属性名作为 key。
 */
class IntentExtraDelegate(
    private val name: String?,
    private val defaultValue: Any?
) : Function2<Activity?, KProperty<*>, String> {
    @Suppress("DEPRECATION")
    override fun invoke(p1: Activity?, p2: KProperty<*>): String {
        // An explicit name wins; otherwise the property's own name is the key.
        val key = name ?: p2.name
        val value = if (Parcelable::class.java.isAssignableFrom(String::class.java)) {
            p1?.intent?.getParcelableExtra<Parcelable>(key) as? String
        } else {
            p1?.intent?.getSerializableExtra(key) as? String
        }
        // A null activity or a missing or non-String extra falls back to defaultValue, which must
        // be a non-null String or the cast throws.
        return value ?: defaultValue as String
    }
}
