/*
 * Checks the order in which BaseFragment calls its hooks in three forms a subclass can use. Each
 * Recording subclass logs the name of every hook it overrides. run adds the fragment to a fresh
 * activity, pauses and resumes the activity once, and returns the log for comparison.
 */
package drama.video

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.fentalix.beetsshort.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ui.binding.FrameRootBinding

@RunWith(RobolectricTestRunner::class)
class BaseFragmentTest {

    /**
     * Every form inflates fragment_video_native_ad and binds it with FrameRootBinding.
     * createBinding logs itself, so each expected list starts with it.
     */
    abstract class Recording : BaseFragment<FrameRootBinding>(R.layout.fragment_video_native_ad) {
        val calls = mutableListOf<String>()
        override fun createBinding(view: View) = FrameRootBinding.bind(view).also { calls += "createBinding" }
    }

    class ViewsForm : Recording() {
        override fun initViews() { calls += "initViews" }
        override fun initData() { calls += "initData" }
        override fun initListeners() { calls += "initListeners" }
        override fun onFirstResume() { calls += "onFirstResume" }
    }

    class LazyLoadForm : Recording() {
        override fun initView() { calls += "initView" }
        override fun initData() { calls += "initData" }
        override fun observeData() { calls += "observeData" }
        override fun lazyLoad() { calls += "lazyLoad" }
    }

    class VisibleHookForm : Recording() {
        override fun initView() { calls += "initView" }
        override fun initData() { calls += "initData" }
        override fun onVisibleHook() { calls += "onVisibleHook" }
        override fun lazyData() { calls += "lazyData" }
    }

    /** Shows the fragment, then leaves and comes back once, as on a tab switch. */
    private fun run(fragment: Recording): List<String> {
        // setup takes the activity through create, start and resume. commitNow adds the fragment
        // synchronously, so its first hooks have run before the pause and resume.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        controller.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment).commitNow()
        controller.pause().resume()
        return fragment.calls
    }

    @Test
    fun eachFormHasItsHooksCalledInOrderAndTheFirstResumeOnce() {
        // onFirstResume appears once even though the fragment is resumed twice.
        assertEquals(
            listOf("createBinding", "initViews", "initData", "initListeners", "onFirstResume"),
            run(ViewsForm())
        )
        // lazyLoad also appears once, after observeData.
        assertEquals(
            listOf("createBinding", "initView", "initData", "observeData", "lazyLoad"),
            run(LazyLoadForm())
        )
        // onVisibleHook runs on both resumes, after lazyData, which runs only once.
        assertEquals(
            listOf("createBinding", "initView", "initData", "lazyData", "onVisibleHook", "onVisibleHook"),
            run(VisibleHookForm())
        )
    }
}
