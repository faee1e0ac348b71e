/*
 * Wraps an activity as a zero-argument function that returns its default ViewModel factory on each
 * call.
 */
package com.fentalix.beetsshort.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ActivityFactoryProvider(
    private val activity: ComponentActivity
): () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
