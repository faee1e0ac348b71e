/*
 * Returns the owner's ViewModelStore and resolves the lazy owner the first time it is called.
 */
package com.fentalix.beetsshort.ui.rewards

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreGetter(private val lazyViewModel: Lazy<ViewModelStoreOwner>):() -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return lazyViewModel.value.viewModelStore
    }
}
