/*
 * A function that calls the wrapped provider on each invoke and returns the owner it gives.
 */
package com.fentalix.beetsshort.ui.rewards

import androidx.lifecycle.ViewModelStoreOwner

class StoreOwnerProvider(private val provider: () -> ViewModelStoreOwner):() -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return provider()
    }
}
