/*
 * Hands out the hosting activity's ViewModelStore, so ViewModels scoped through it are shared with
 * the activity and its other fragments.
 */
package app.video.feed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class FragmentViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        val vm = fragment.requireActivity()
        return vm.viewModelStore
    }
}
