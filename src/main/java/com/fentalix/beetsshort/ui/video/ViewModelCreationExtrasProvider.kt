/*
 * Supplies CreationExtras for view model creation: the optional function's result when present and
 * non-null, otherwise the activity's default extras.
 */
package com.fentalix.beetsshort.ui.video

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelCreationExtrasProvider(
    private val function: (() -> CreationExtras?)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return function?.invoke()
            ?: activity.defaultViewModelCreationExtras
    }
}
