/*
 * Supplies view-model CreationExtras from the given provider when it exists and returns non-null,
 * otherwise the host activity's defaults. requireActivity throws if the fragment is unattached.
 */
package app.discover

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class FragmentCreationExtrasProvider(
    private val extrasProvider: Function0<CreationExtras?>?,
    private val fragment: Fragment,
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return extrasProvider?.invoke()
            ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
