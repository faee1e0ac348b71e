/*
 * Glide bitmap transformation that center-crops an image to a 3:4 width-to-height frame and rounds
 * its corners. transform takes Glide's bitmap pool and delegates to applyRoundedCorners.
 * applyRoundedCorners gets the crop box from computeCropRect, draws a rounded mask into a pooled
 * bitmap and paints the cropped source through it. Invalid input or any error falls back to the
 * untouched source. equals, hashCode and updateDiskCacheKey depend only on radius, so Glide treats
 * instances with the same radius as the same cache entry.
 */
package app.push

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.bitmap.BitmapResource

import java.nio.ByteBuffer
import java.security.MessageDigest

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool

class SquareRoundedTransformation(
    private val radius: Float
): Transformation<Bitmap> {

    companion object {
    }

    override fun transform(context: Context, resource: Resource<Bitmap>, outWidth: Int, outHeight: Int): Resource<Bitmap> {
        val pool = Glide.get(context).bitmapPool
        val source = resource.get()
        // If cropping or wrapping throws, the original resource is returned, so the load still
        // succeeds uncropped.
        return try {
            LogUtils.dTag("NotificationHelper", "开始图片裁剪")
            BitmapResource.obtain(applyRoundedCorners(context, pool, source), pool)!!
        } catch (ignored: Exception) {
            resource
        }
    }

    private fun applyRoundedCorners(context: Context, pool: BitmapPool, bitmap: Bitmap): Bitmap {
        // 检查 Bitmap 是否有效
        if (bitmap.width <= 0 || bitmap.height <= 0 || bitmap.isRecycled) {
            return bitmap
        }

        // 获取图片的实际尺寸
        val imageWidth = bitmap.width
        val imageHeight = bitmap.height

        // 计算最优裁剪区域
        val (cropWidth, cropHeight, cropX, cropY) = computeCropRect(imageWidth, imageHeight, 0.75f)

        // 检查裁剪参数是否有效
        if (cropWidth <= 0 || cropHeight <= 0 || cropX < 0 || cropY < 0 || cropX + cropWidth > imageWidth || cropY + cropHeight > imageHeight) {
            return bitmap
        }

        try {
            // 计算圆角半径（dp 值乘以 density）
            val density = context.resources.displayMetrics.density
            // radius is in dp; for example, 8 at density 3.0 gives 24 px.
            val cornerRadiusPx = radius * density

            // 创建目标 Bitmap
            val targetBitmap = pool.get(
                cropWidth,
                cropHeight,
                bitmap.config ?: Bitmap.Config.ARGB_8888
            ).apply {
                // A pooled bitmap may come without alpha, so alpha is enabled to let the cut
                // corners stay transparent.
                setHasAlpha(true)
            }

            val canvas = Canvas(targetBitmap).apply {
                // CLEAR wipes any leftover pixels from the reused pooled bitmap.
                drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            }

            val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
                color = Color.BLACK
            }

            // The black rounded rect serves as a mask, where only its alpha matters to the SRC_IN
            // step.
            canvas.drawRoundRect(RectF(0f, 0f, cropWidth.toFloat(), cropHeight.toFloat()), cornerRadiusPx, cornerRadiusPx, paint)

            // SRC_IN keeps source pixels only where the mask is opaque, so the area outside the
            // rounded rect stays transparent.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

            // Negative offsets shift the image so the crop box's top-left lands at the target's
            // origin; the rest falls outside the canvas.
            canvas.drawBitmap(bitmap, -cropX.toFloat(), -cropY.toFloat(), paint)

            paint.xfermode = null

            return targetBitmap
        } catch (_: Throwable) {
            // Any failure, including pool allocation, returns the uncropped source.
            return bitmap
        }
    }

    /**
     * Returns [width, height, x, y] of the largest centered box whose width/height equals
     * container. With 0.75, a 1000x1000 image has ratio 1 > 0.75, giving width 750 at x 125; a
     * 600x1000 image has ratio 0.6, giving height 800 at y 100.
     */
    private fun computeCropRect(imageWidth: Int, imageHeight: Int, container: Float): Array<Int> {
        var cropWidth = imageWidth
        var cropHeight = imageHeight
        var cropX = 0
        var cropY = 0
        if (imageWidth.toFloat() / imageHeight.toFloat() > container) {
            cropWidth = (cropHeight * container).toInt()
            cropX = (imageWidth - cropWidth) / 2
        } else {
            cropHeight = (cropWidth / container).toInt()
            cropY = (imageHeight - cropHeight) / 2
        }
        return arrayOf(cropWidth, cropHeight, cropX, cropY)
    }

    override fun equals(other: Any?): Boolean {
        // Radius alone decides equality, matching the cache key below.
        return other is SquareRoundedTransformation && radius == other.radius
    }

    override fun hashCode(): Int {
        // Equal radii give equal hashes, as equals requires.
        return 1887231720 + (radius * 10).toInt()
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The disk cache key is a fixed ID string followed by the radius's four float bytes, so a
        // changed radius does not reuse old cache entries.
        messageDigest.update("com.yourpackage.glide.SquareRoundedTransformation".toByteArray(Key.CHARSET))
        messageDigest.update(ByteBuffer.allocate(Float.SIZE_BYTES).putFloat(radius).array())
    }
}
