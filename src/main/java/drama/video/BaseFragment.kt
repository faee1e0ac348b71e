package drama.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import binding.ViewBinding

abstract class BaseFragment(layoutId:Int) : Fragment(layoutId) {

    private var _binding: ViewBinding? = null

    // Only valid between onCreateView and onDestroyView
    val binding: ViewBinding
        get() = _binding!!

    protected fun isActivityGone(): Boolean = activity == null || activity?.isFinishing == true


    private var firstResumed: Boolean = false

    abstract fun createBinding(view: View): ViewBinding

     abstract fun initViews()

     abstract fun initData()

    abstract fun initListeners()

     abstract fun onFirstResume()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base Fragment inflates the layout passed to the constructor. If no view comes back,
        // _binding stays null and reading binding throws.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.let {
            _binding = createBinding(it)
        }
        return view
    }

    /**
     * Runs in this order on every view creation, so listeners are attached only after views and
     * data are set up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initData()
        initListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // The flag lives on the fragment, not the view, so this fires only once per instance, even
        // when the view is recreated.
        if (!firstResumed) {
            firstResumed = true
            onFirstResume()
        }
    }

}
