/*
 * Hosts a full native ad for the shorts tab inside the binding's root view. It shows one only when
 * AdShowHelper reports an ad as ready; otherwise the layout is left as inflated.
 */
package app.video.feed

import android.view.View
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ads.AdShowHelper
import drama.video.BaseFragment
import ui.binding.FrameRootBinding

class VideoNativeAdFragment : BaseFragment<FrameRootBinding>(R.layout.fragment_video_native_ad) {

    companion object {

    }

    override fun initViews() {
    }

    override fun initListeners() {
    }

    override fun initData() {
    }

    /**
     * Runs on every resume, not only the first, so coming back to this fragment tries to show an
     * ad again; onFirstResume stays empty.
     */
    override fun onResume() {
        super.onResume()

        showNativeAd()
    }

    override fun onFirstResume() {
    }

    override fun createBinding(view: View): FrameRootBinding = FrameRootBinding.bind(view)

    private fun showNativeAd() {
        if (AdShowHelper.isNativeAdReady()) {
            AdShowHelper.showNativeAd(
                binding.root,
                "shorts_tab",
                null,
                "fullNative"
            )
        }
    }
}
