/*
 * Gives fragments that inflate the constructor's layout a ViewBinding and calls a set of empty,
 * overridable hooks at fixed lifecycle points. onCreateView builds the binding from the inflated
 * root, onViewCreated runs the setup hooks in a fixed order, and onResume runs one-time hooks on
 * the first resume and visibility hooks on every resume. onPause and onDestroyView run the
 * teardown hooks, and then the binding is cleared, so binding can be read only while the view
 * exists.
 */
package drama.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * The base of the app's fragments. Subclasses name their hooks in one of several vocabularies
 * (initViews/initData/initListeners/onFirstResume, initView/observeData/lazyLoad,
 * initView/onVisibleHook/lazyData, ...); each phase calls every name it has, and a subclass
 * overrides the ones it uses.
 */
abstract class BaseFragment<VB : ViewBinding>(layoutId:Int) : Fragment(layoutId) {

    /**
     * Set in onCreateView and nulled in onDestroyView; reading binding outside that window throws
     * a NullPointerException.
     */
    private var _binding: VB? = null

    // Only valid between onCreateView and onDestroyView
    val binding: VB
        get() = _binding!!

    fun requireBinding(): VB = binding

    protected fun isActivityGone(): Boolean = activity == null || activity?.isFinishing == true


    /**
     * Kept for the whole fragment instance and not reset in onDestroyView, so the first-resume
     * hooks run once even when the view is recreated.
     */
    private var firstResumed: Boolean = false

    open fun createBinding(view: View): VB = bindView(view)

    /**
     * Throws unless a subclass overrides this or createBinding, so a subclass that declares a
     * binding must supply one.
     */
    open fun bindView(root: View): VB = throw IllegalStateException("${javaClass.name} makes no binding")

     open fun initViews() {}

     open fun initData() {}

    open fun initListeners() {}

     open fun onFirstResume() {}

    open fun initView() {}

    open fun onPrepareViews() {}

    open fun setupRecycler() {}

    open fun loadData() {}

    open fun setupViews() {}

    open fun loadVideos() {}

    open fun bindListeners() {}

    open fun observeData() {}

    open fun lazyLoad() {}

    open fun lazyData() {}

    open fun showPlayFragment() {}

    /** Each time the fragment comes to the front. */
    open fun onVisibleHook() {}

    open fun onStartUi() {}

    open fun onStopUi() {}

    /** When the view goes. */
    open fun onReleaseViews() {}

    open fun stopTracking() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The Fragment(layoutId) constructor makes super inflate that layout; if it returns null,
        // no binding is made.
        view?.let {
            _binding = createBinding(it)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(); initView(); onPrepareViews(); setupRecycler(); loadData()
        initData(); setupViews(); loadVideos(); bindListeners()
        initListeners(); observeData()
    }

    override fun onDestroyView() {
        // The teardown hooks run while the binding is still set, so they can still reach views.
        onReleaseViews(); stopTracking()
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        if (!firstResumed) {
            firstResumed = true
            onFirstResume(); lazyLoad(); lazyData(); showPlayFragment()
        }
        onVisibleHook(); onStartUi()
    }

    override fun onPause() {
        // Runs before super.onPause, while the fragment is still resumed.
        onStopUi()
        super.onPause()
    }

}
