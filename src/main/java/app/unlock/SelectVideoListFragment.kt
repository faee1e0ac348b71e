/*
 * Shows the episodes passed in the fragment's arguments as a six-column grid of square cells.
 * newInstance puts the list into the arguments, loadVideos reads it back into the adapter, and
 * setupRecycler defines how each cell is bound and clicked. A cell shows a lock when its episode
 * is past the free range, and shows an animation when it is playing. Tapping an episode posts a
 * SelectVideoEvent and asks the hosting VideoDetailActivity to play it, unless the episode is more
 * than one past the free range.
 */
package app.unlock

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ScreenUtils
import com.fentalix.beetsshort.R
import app.model.SelectVideoEvent
import ui.binding.ItemIndexBinding
import ui.binding.RecyclerBinding
import drama.video.BaseFragment
import com.fentalix.beetsshort.model.VideoDetailBean
import com.drake.brv.utils.divider
import com.drake.brv.utils.grid
import com.drake.brv.utils.models
import com.drake.brv.utils.setup
import com.drake.brv.annotaion.DividerOrientation
import com.fentalix.beetsshort.ui.video.VideoDetailActivity
import util.holder.EventBus
import com.blankj.utilcode.util.SizeUtils
import logging.AppLogger
import java.lang.reflect.Modifier
import kotlin.reflect.typeOf

class SelectVideoListFragment : BaseFragment<RecyclerBinding>(R.layout.fragment_recycler) {

    private var videos: ArrayList<VideoDetailBean>? = null

    companion object {

        /**
         * Held in the companion object, so it is shared by every instance, and each newInstance
         * call replaces it.
         */
        private var callback: (() -> Unit)? = null

        fun newInstance(
            data: ArrayList<VideoDetailBean>,
            callback: (() -> Unit)? = null
        ): SelectVideoListFragment {
            val args = Bundle()
            args.putParcelableArrayList("data", data)
            this.callback = callback
            val fragment = SelectVideoListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        AppLogger.log("onDestroyView_SelectVideoListFragment")
        super.onDestroyView()
    }

    override fun loadVideos() {

        // The typed getParcelableArrayList overload exists only from API 33, so older devices use
        // the untyped one. With no arguments, videos stays null and so do the adapter models.
        videos = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelableArrayList("data", VideoDetailBean::class.java)
        } else {
            arguments?.getParcelableArrayList("data")
        }

        binding.recycler.models = videos
    }

    override fun setupRecycler() {

        // Six columns with a 6 spacing between them. The cell size computed in onBind depends on
        // these same numbers.
        binding.recycler.grid(6).divider {
            setDivider(6, true)
            orientation = DividerOrientation.VERTICAL
            endVisible = false
        }.setup {
            // Every VideoDetailBean item uses the same layout
            val layout = R.layout.item_video_select
            // BRV keeps separate layout registries for interface types and class types, so the
            // registry is picked from the model class's modifiers.
            if (Modifier.isInterface(VideoDetailBean::class.java.modifiers)) {
                interfaceLayouts[typeOf<VideoDetailBean>()] = { layout }
            } else {
                modelLayouts[typeOf<VideoDetailBean>()] = { layout }
            }

            onBind {

                val videoDetailBean = getModel<VideoDetailBean>()

                // Bind the item view on first use and keep the binding on the holder
                val itemVideoSelectBinding = if (viewBinding == null) {
                    val newBinding = ItemIndexBinding::class.java
                        .getMethod("bind", View::class.java)
                        .invoke(null, itemView) as ItemIndexBinding
                    viewBinding = newBinding
                    newBinding
                } else {
                    viewBinding as ItemIndexBinding
                }

                // Screen width minus both side margins and five 6dp gaps, split over six columns.
                // For example, a 1080px screen with 45px margins and 18px gaps gives (1080 − 90 −
                // 90) / 6 = 150px.
                val height =
                    ((ScreenUtils.getScreenWidth() - resources.getDimension(R.dimen.x15dp) * 2 - SizeUtils.dp2px(6f) * 5) / 6).toInt()

                val layoutParams = itemVideoSelectBinding.container.layoutParams as ViewGroup.LayoutParams
                layoutParams.height = height
                layoutParams.width = height

                itemVideoSelectBinding.container.layoutParams = layoutParams

                itemVideoSelectBinding.indexText.text = videoDetailBean.index.toString()

                // Episodes past the free range show a lock instead of their number
                if (videoDetailBean.index > videoDetailBean.freeEpisodesIndex) {
                    itemVideoSelectBinding.indexText.visibility = View.GONE
                    itemVideoSelectBinding.lockIcon.visibility = View.VISIBLE
                } else {
                    itemVideoSelectBinding.indexText.visibility = View.VISIBLE
                    itemVideoSelectBinding.lockIcon.visibility = View.GONE
                }
                // This overrides the visibility just set, so the number is also hidden while the
                // episode is playing.
                itemVideoSelectBinding.indexText.visibility = if (videoDetailBean.isPlaying || itemVideoSelectBinding.lockIcon.visibility == View.VISIBLE) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                itemVideoSelectBinding.playingAnimation.visibility = if (videoDetailBean.isPlaying) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                itemVideoSelectBinding.container.isSelected = videoDetailBean.isPlaying
            }

            onClick(R.id.itemVideo) {

                val videoDetailBean = getModel<VideoDetailBean>()
                // With freeEpisodesIndex 5, episode 6 can still be tapped, but episode 7 and later
                // only show the toast.
                if (videoDetailBean.index - videoDetailBean.freeEpisodesIndex > 1) {
                    ToastUtils.showShort(getString(R.string.unlock_previous))
                    return@onClick
                }

                // The event is posted even when the host is not a VideoDetailActivity. In that
                // case the safe cast makes the play call a no-op.
                EventBus.post(
                    SelectVideoEvent(videoDetailBean.index)
                )
                (activity as? VideoDetailActivity)?.startPlayIndex2(videoDetailBean.index)
            }
        }


    }

    override fun onStartUi() {
    }

    override fun onStopUi() {
    }

    override fun createBinding(view: View): RecyclerBinding {
        return RecyclerBinding.bind(view)
    }
}
