/*
 * Shows one recently played short video as a card: a background strip along the bottom, a taller
 * cover at the left that rises above the strip, a title line and an episode line beside the cover,
 * and a play button at the right. bind fills the texts, loads the cover with Glide and keeps the
 * ShortVideo for getItem. Measuring sizes the fixed children first so the text width can be taken
 * from what remains. Layout places the strip first because the later positions read its top and
 * height.
 */
package com.fentalix.beetsshort.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import app.imageload.ImageRequestConfig
import app.imageload.ImageRequestListener
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig
import java.util.Locale

class RecentPlayedLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LayoutView(context, attrs, defStyleAttr) {

    private val background: View
    private val coverView: ImageView
    private val titleView: TextView
    private val episodeView: TextView
    private val playButton: Button

    private var video: ShortVideo? = null

    init {
        background = View(context).apply {
            layoutParams = SizedLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(62))
            setBackgroundResource(R.drawable.bg_shape_211f1f_6)
        }
        addView(background)

        coverView = ImageView(context).apply {
            layoutParams = SizedLayoutParams(dpToPx(60), dpToPx(90))
        }
        addView(coverView)

        titleView = TextView(context).apply {
            layoutParams = SizedLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                marginStart = dpToPx(6)
                marginEnd = dpToPx(6)
            }
            includeFontPadding = false
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            setTextColor(Color.WHITE)
        }
        addView(titleView)

        episodeView = TextView(context).apply {
            layoutParams = SizedLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            includeFontPadding = false
            maxLines = 1
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            setTextColor(Color.parseColor("#FFCCCCCC"))
            ellipsize = TextUtils.TruncateAt.END
        }
        addView(episodeView)

        playButton = Button(context).apply {
            layoutParams = SizedLayoutParams(dpToPx(64), dpToPx(32)).apply {
                marginEnd = dpToPx(12)
            }
            includeFontPadding = false
            maxLines = 1
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, 0)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            setTextColor(Color.parseColor("#FFCCCCCC"))
            setBackgroundResource(R.drawable.bg_shape_ce0202_12)
            setText(R.string.play)
            ellipsize = TextUtils.TruncateAt.END
        }
        addView(playButton)
    }

    override fun onLayout(p0: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The view's height is the cover's height, so the strip sits flush at the bottom. With a
        // 90 px cover and a 62 px strip, the strip spans 28 to 90 and the cover rises 28 px above
        // it.
        placeView(background, 0, measuredHeight - background.measuredHeight)
        placeView(coverView, 0, 0)
        placeView(
            playButton, (playButton.layoutParams as? MarginLayoutParams)?.marginEnd ?: 0,
            background.top + (background.height - playButton.measuredHeight) / 2,
            end = true
        )
        // The title is centered on the strip and then lifted by half its height, so its bottom
        // lands on the strip's center line. Example: strip top 28, strip height 62 and title
        // height 20 give top 28 + 21 - 10 = 39 and bottom 59, the center.
        placeView(
            titleView, coverView.right + ((titleView.layoutParams as? MarginLayoutParams)?.marginStart ?: 0),
            background.top + (background.height - titleView.measuredHeight) / 2 - titleView.measuredHeight / 2
        )
        // Dropping by half its height plus dpToPx(3) puts the episode line's top just below the
        // strip's center, under the title and aligned to the title's left edge.
        placeView(
            episodeView,
            titleView.left,
            background.top + (background.height - episodeView.measuredHeight) / 2 + episodeView.measuredHeight / 2 + dpToPx(
                3
            )
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        background.measureChild()
        playButton.measureChild()
        coverView.measureChild()
        // The text width is what remains after the cover, the play button's outer width and the
        // title's two side margins. Example: 1000 - 180 - 228 - 36 = 556 px. Both lines get this
        // exact width, and longer text is cut with an ellipsis.
        val innerMeasureWidth = measuredWidth - coverView.measuredWidth - playButton.getOuterWidth() -
                ((titleView.layoutParams as? MarginLayoutParams)?.marginStart ?: 0) -
                ((titleView.layoutParams as? MarginLayoutParams)?.marginEnd ?: 0)
        titleView.measure(innerMeasureWidth.exactSpec, ViewGroup.LayoutParams.WRAP_CONTENT.unspecifiedSpec)
        episodeView.measure(innerMeasureWidth.exactSpec, ViewGroup.LayoutParams.WRAP_CONTENT.unspecifiedSpec)
        setMeasuredDimension(measuredWidth.exactSpec, coverView.measuredHeight.exactSpec)
    }

    fun setPlayClickListener(listener: OnClickListener) {
        playButton.setOnClickListener(listener)
    }

    fun bind(playInfo: ShortVideo) {
        this.video = playInfo
        titleView.text = playInfo.title
        // Locale.ENGLISH keeps the episode number in ASCII digits whatever the device locale is.
        episodeView.text = String.format(
            Locale.ENGLISH, "Episode %d", MVVideoConfig
                .getCurrentPlayIndex(playInfo.id)
        )
        val url: String = playInfo.coverImage
        val radius = dpToPx(4)
        val builder = ImageRequestConfig.Builder().setRadius(radius)
        builder.setPlaceholder(R.drawable.ic_place_hold)
        builder.setError(R.drawable.ic_place_hold)
        val config = builder.build()

        // into(coverView) cancels any earlier Glide load on the same view, so rebinding a reused
        // card shows only the newest cover.
        Glide.with(coverView).load(url).apply(config.requestOptions).listener(ImageRequestListener(config)).into(
            coverView
        )
    }

    /**
     * Returns null until bind has been called.
     */
    fun getItem(): ShortVideo? {
        return video
    }

}
