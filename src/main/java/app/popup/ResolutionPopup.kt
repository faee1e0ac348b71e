/*
 * Lists the resolutions in the given play info in a vertical RecyclerView and highlights the
 * current one. Tapping a row passes that Resolution to changeResolution and then closes the popup.
 * The popup closes when touched outside and is anchored at the start and bottom.
 */
package app.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.shortplay.api.PSSDK
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.fentalix.beetsshort.R
import com.ss.ttvideoengine.Resolution
import com.ss.ttvideoengine.model.VideoRef
import ui.binding.SingleTextBinding
import razerdp.basepopup.BasePopupWindow

class ResolutionPopup(
    private val context: Context,
    private val resolutionInfo: PSSDK.VideoPlayInfo,
    private val changeResolution: (Resolution) -> Unit
) : BasePopupWindow(context) {

    init {
        setContentView(createPopupById(R.layout.pop_resolution))
        setOutSideDismiss(true)
        setOutSideTouchable(true)
        setBackground(0)
        setPopupGravity(Gravity.START or Gravity.BOTTOM)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler)
        val linear = recyclerView.linear()

        val adapter = linear.setup {
            addType<Resolution>(R.layout.item_resolution)
            onBind {
                val model = getModel<Resolution>()
                val binding = getBinding<SingleTextBinding>()
                // The label is the resolution's text for the video stream type.
                binding.text.text = model.toString(VideoRef.TYPE_VIDEO)
                // The row is highlighted when its name equals the current resolution's name, so at
                // most one row is selected when the names are unique.
                binding.text.isSelected = resolutionInfo.currentResolution.name == model.name
            }
            onClick(R.id.tvResolution) {
                val model = getModel<Resolution>()
                // The chosen resolution is passed to the callback before the popup closes.
                changeResolution(model)
                dismiss()
            }
        }
        // Setting the models fills the list, with one row per supported resolution in array order.
        adapter.models = resolutionInfo.supportResolutions.asList()
    }
}
