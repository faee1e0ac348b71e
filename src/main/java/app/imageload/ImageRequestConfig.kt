/*
 * Builds Glide RequestOptions for image loads and carries them with an optional LoadingDialog
 * callback. Builder collects drawable resource IDs, a corner radius and a ScaleType through
 * chained setters. Its build() turns them into one RequestOptions: first a bitmap transform chosen
 * by createTransformation, optionally followed by RoundedCorners, then the placeholder, error,
 * fallback, animation pool, disk cache and decode format settings. Callers read the result through
 * build() or requestOptions(), and ImageRequestListener reads the callback back through
 * getImageCallback().
 */
package app.imageload

import android.graphics.Bitmap

import androidx.annotation.DrawableRes

import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * 图片请求配置类，用于管理图片加载的各种参数和回调
 *
 * @property requestOptions Glide 请求选项，包含缓存策略、图片转换等
 */
class ImageRequestConfig(
    val requestOptions: RequestOptions,
    private val imageCallback: LoadingDialog?
) {

    /**
     * 获取构建好的请求选项
     *
     * @return RequestOptions 请求选项对象
     */
    fun build(): RequestOptions {
        return requestOptions
    }

    /**
     * Gives the same value as build(); both return the instance held by the constructor property.
     */
    fun requestOptions(): RequestOptions = requestOptions
    
    /**
     * 获取图片加载回调
     *
     * @return LoadingDialog? 图片加载回调接口
     */
    fun getImageCallback(): LoadingDialog? = imageCallback

    /**
     * 图片请求配置构建器，使用链式调用方式配置图片加载参数
     */
    class Builder {
        /**
         * The resource IDs stay 0 unless their setter is called, and that 0 is still passed to
         * Glide's placeholder, error and fallback calls.
         */
        private var placeholder = 0
        private var error = 0
        private var fallback = 0
        private var radius = 0
        /**
         * No setter changes animate or diskCacheStrategy, so every built config uses the animation
         * pool and DiskCacheStrategy.RESOURCE.
         */
        private var animate = true
        private var scaleType = ScaleType.CENTER_CROP
        private var diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.RESOURCE

        /**
         * 设置占位图资源 ID
         *
         * @param resId 占位图资源 ID
         * @return Builder 链式调用
         */
        fun setPlaceholder(@DrawableRes resId: Int): Builder {
            this.placeholder = resId
            return this
        }
        
        /**
         * 设置加载失败图资源 ID
         *
         * @param error 加载失败图资源 ID
         * @return Builder 链式调用
         */
        fun setError(@DrawableRes error: Int): Builder {
            this.error = error
            return this
        }
        
        /**
         * 设置图片地址为空时的资源 ID
         *
         * @param fallback 图片地址为空时的资源 ID
         * @return Builder 链式调用
         */
        fun setFallback(@DrawableRes fallback: Int): Builder {
            this.fallback = fallback
            return this
        }

        /**
         * 设置圆角半径
         *
         * @param radius 圆角半径（像素）
         * @return Builder 链式调用
         */
        fun setRadius(radius: Int): Builder {
            this.radius = radius
            return this
        }

        /**
         * 设置图片缩放类型
         *
         * @param scaleType 缩放类型
         * @return Builder 链式调用
         */
        fun setScaleType(scaleType: ScaleType): Builder {
            this.scaleType = scaleType
            return this
        }

        /**
         * 构建 ImageRequestConfig 实例
         *
         * @return ImageRequestConfig 配置对象
         */
        fun build(): ImageRequestConfig {
            // A positive radius runs the scale transform before RoundedCorners. With CENTER_CROP
            // and radius 16, the bitmap is cropped first and its corners are rounded after. A
            // radius of 0 or below applies only the scale transform.
            var options = if (radius > 0) {
                RequestOptions.bitmapTransform(MultiTransformation(createTransformation(), RoundedCorners(radius)))
            } else {
                RequestOptions.bitmapTransform(createTransformation())
            }
            
            // 应用基础配置
            options = options
                .placeholder(placeholder)
                .error(error)
                .fallback(fallback)
                .useAnimationPool(animate)
                .diskCacheStrategy(diskCacheStrategy)
                .format(DecodeFormat.PREFER_RGB_565)

            // The Builder has no way to set a callback, so configs it builds return null from
            // getImageCallback().
            return ImageRequestConfig(options, null)
        }

        /**
         * 根据缩放类型创建 Bitmap 变换
         *
         * @return Transformation<Bitmap> Bitmap 变换对象
         */
        private fun createTransformation(): Transformation<Bitmap> = when (scaleType) {
            // The when covers every ScaleType and has no else branch, so a new enum value needs a
            // case here before the code compiles.
            ScaleType.CENTER_CROP -> CenterCrop()
            ScaleType.CENTER_INSIDE -> CenterInside()
            ScaleType.FIT_CENTER -> FitCenter()
            ScaleType.CIRCLE_CROP -> CircleCrop()
        }


    }

    /**
     * 图片缩放类型枚举
     */
    enum class ScaleType {
        /**
         * 居中裁剪，填充整个视图，可能会裁剪部分内容
         */
        CENTER_CROP,

        /**
         * 居中内嵌，完整显示图片，不裁剪
         */
        CENTER_INSIDE,

        /**
         * 适应中心，完整显示图片，不裁剪，可能留有空白
         */
        FIT_CENTER,

        /**
         * 圆形裁剪，将图片裁剪为圆形
         */
        CIRCLE_CROP,

        ;
        
    }
}
