/*
 * Hosts a view built in code rather than inflated. onCreateView stores the result of createView,
 * onViewCreated then runs the three setup hooks in order, and onFirstResume runs only on the first
 * resume of the instance.
 */
package drama.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class ViewFragment<T : View> : Fragment() {

    private var view : View? = null

    /**
     * Never reset, so onFirstResume runs once per instance, even if the view is recreated.
     */
    private var firstResumed: Boolean = false

    abstract fun createView(): View

    abstract fun initViews()

    abstract fun initData()

    abstract fun initListeners()

    abstract fun onFirstResume()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       // The inflater and container are ignored; createView alone supplies the root.
       view = createView()
        return getRootView()
    }

    @Suppress("UNCHECKED_CAST")
    protected val contentView: T
        get() = getRootView() as T

    protected fun getRootView() : View{
        // Throws a NullPointerException if called before onCreateView has run.
        return view!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initData()
        initListeners()
    }

    override fun onResume() {
        super.onResume()
        if (!firstResumed) {
            firstResumed = true
            onFirstResume()
        }
    }

}
