package app.imageload

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl

import java.io.InputStream

import okhttp3.OkHttpClient

/**
 * 自定义 Glide 配置，用于替换默认的 HTTP 请求实现
 */
object OkHttpGlideModule {
    /**
     * 注册组件，使用自定义的 OkHttp 客户端
     * 
     * @param appContext 应用上下文
     * @param okHttpClient 应用的 OkHttpClient 实例
     */
    fun registerComponents(appContext: Context, okHttpClient: OkHttpClient) {
        Glide.get(appContext).registry.apply {
            // 替换 ModelLoaderFactory，使用我们自己的 OkHttp 客户端
            replace(
                GlideUrl::class.java,
                InputStream::class.java,
                OkHttpUrlLoader.Factory(okHttpClient)
            )
        }
    }
}
