/*
 * Returns the activity's own ViewModelStore on each invoke, so ViewModels created through it
 * belong to that activity.
 */
package com.fentalix.beetsshort.ui.search

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * 【接口适配：获取当前 Activity 自身的 ViewModelStore】
 */
class ViewModelStoreGetter(
    private val activity: ComponentActivity
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
