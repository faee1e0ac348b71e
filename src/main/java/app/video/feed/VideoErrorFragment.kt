/*
 * Shows the fragment_video_error layout bound to a ConstraintRootBinding. Every lifecycle hook
 * from BaseFragment is left empty, so the screen stays static with no listeners or data loading.
 */
package app.video.feed

import android.view.View
import com.fentalix.beetsshort.R
import drama.video.BaseFragment
import ui.binding.ConstraintRootBinding

class VideoErrorFragment : BaseFragment<ConstraintRootBinding>(R.layout.fragment_video_error) {


    companion object {}

    override fun initViews() {
    }

    override fun initListeners() {
    }

    override fun initData() {
    }

    override fun onFirstResume() {
    }

    override fun createBinding(view: View): ConstraintRootBinding = ConstraintRootBinding.bind(view)

}
