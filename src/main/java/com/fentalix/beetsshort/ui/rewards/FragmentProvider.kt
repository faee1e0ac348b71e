/*
 * A function that hands back the same Fragment it was built with.
 */
package com.fentalix.beetsshort.ui.rewards

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment):() -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
