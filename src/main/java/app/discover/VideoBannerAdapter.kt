/*
 * Binds each banner page to a ShortVideo cover loaded by Glide. The cover is cropped to the view
 * and given 6 dp rounded corners, and one placeholder image stands in during loading, on failure
 * and for a null source.
 */
package app.discover

import android.widget.ImageView
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.fentalix.beetsshort.R
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.MultiTransformation

/**
 * 短剧 Banner 适配器：根据 ShortVideo 的 coverImage 加载封面
 */
class VideoBannerAdapter internal constructor(
    mData: List<ShortVideo>,
) : BannerImageAdapter<ShortVideo>(mData) {

    override fun onBindView(holder: BannerImageHolder, data: ShortVideo, position: Int, size: Int) {
        // 确保封面完整不截断
        holder.imageView.scaleType = ImageView.ScaleType.FIT_CENTER

        // CenterCrop reshapes the bitmap to the view first, so FIT_CENTER then shows the rounded
        // result whole; dp2px converts 6 dp to pixels.
        Glide.with(holder.imageView)
            .load(data.coverImage)
            .placeholder(R.drawable.ic_place_hold)
            .error(R.drawable.ic_place_hold)
            .fallback(R.drawable.ic_place_hold)
            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(SizeUtils.dp2px(6f)))))
            .into(holder.imageView)

    }
}
