/*
 * Supplies the activity's default ViewModelProvider.Factory. The factory is read from the activity
 * on each invoke, not captured at construction.
 */
package com.fentalix.beetsshort.ui.search

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * 【接口适配：获取当前 Activity 默认的 ViewModelProvider.Factory】
 */
class ViewModelFactoryGetter(
    private val activity: ComponentActivity
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
