/*
 * Glide RequestListener tied to an ImageRequestConfig. Both callbacks fetch the config's callback
 * and return false, which lets Glide go on to apply the error drawable or the loaded resource to
 * the target itself.
 */
package app.imageload

import android.graphics.drawable.Drawable

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * 自定义图片请求监听器，处理图片加载的成功和失败回调
 *
 * @property config 图片请求配置，包含回调接口
 */
class ImageRequestListener(
    private val config: ImageRequestConfig
) : RequestListener<Drawable> {
    /**
     * 图片加载失败回调
     *
     * @return false 表示继续处理后续逻辑
     */
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        val callback = config.getImageCallback()
        // Returning true here would stop Glide from setting the error drawable on the target.
        return false
    }
    
    /**
     * 图片加载成功回调
     *
     * @return false 表示继续处理后续逻辑
     */
    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        val callback = config.getImageCallback()
        return false
    }
}
