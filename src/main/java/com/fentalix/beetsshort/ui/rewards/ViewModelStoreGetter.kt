package com.fentalix.beetsshort.ui.rewards

import androidx.fragment.app.zzap_2
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreGetter(private val lazyViewModel: Lazy<ViewModelStoreOwner>):() -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return zzap_2.zza(lazyViewModel).viewModelStore
    }
}
