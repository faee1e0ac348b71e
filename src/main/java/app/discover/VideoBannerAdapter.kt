package app.discover

import android.widget.ImageView
import com.blankj.utilcode.util.zzf_2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.zzag_2
import com.bumptech.glide.load.resource.bitmap.zzl_2
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.fentalix.beetsshort.R
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import imageoptions.ImageOptions
import transform.CombinedTransformation

/**
 * 短剧 Banner 适配器：根据 ShortVideo 的 coverImage 加载封面
 */
class VideoBannerAdapter internal constructor(
    mData: List<ShortVideo>,
) : BannerImageAdapter<ShortVideo>(mData) {

    override fun onBindView(holder: BannerImageHolder, data: ShortVideo, position: Int, size: Int) {
        // 确保封面完整不截断
        holder.imageView.scaleType = ImageView.ScaleType.FIT_CENTER

        Glide.with(holder.imageView)
            .load(data.coverImage)
            .zzav(R.drawable.ic_place_hold)
            .zzg(R.drawable.ic_place_hold)
            .zzh(R.drawable.ic_place_hold)
            .zza(ImageOptions.ofTransformation(CombinedTransformation(zzl_2(), zzag_2(zzf_2.zza(6f)))))
            .into(holder.imageView)

    }
}
