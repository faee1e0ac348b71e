/*
 * Supplies CreationExtras for a ViewModel lookup from the first source that has them: the caller's
 * function, then the owner's default extras, then an empty set.
 */
package com.fentalix.beetsshort.ui.rewards

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(private val function: (() -> CreationExtras)?,
                             private val lazyViewModel: Lazy<ViewModelStoreOwner>):() -> CreationExtras {
    override fun invoke(): CreationExtras {
        // A null function and a function that returns null both fall through to the owner's
        // defaults.
        if(function != null) {
            val extras: CreationExtras? = function.invoke()
            if (extras != null) {
                return extras
            }
        }
        // Reading the lazy value here creates the owner if it does not exist yet.
        val owner = lazyViewModel.value
        return if(owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        }
        else {
            CreationExtras.Empty
        }
    }
}
