/*
 * Performs a GET within a coroutine and turns the response into a JSONArray. The request passes
 * through the caller's block, a global listener and a validator before being executed through the
 * Firebase Performance OkHttp wrapper.
 */
package drama.video

import com.drake.net.exception.ConvertException
import com.drake.net.exception.NetException
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import coroutines.CoroutineContextKey
import coroutines.ensureActive
import java.util.concurrent.CancellationException
import kotlin.reflect.typeOf
import kotlinx.coroutines.coroutineScope
import org.json.JSONArray
import net.client.RequestClientHolder
import net.jalvovia.DefaultRequestBuilder
import net.jalvovia.HttpMethod
import net.jalvovia.RequestValidator
import net.jalvovia.ResponseConverterFactory

/**
 * Get请求转换JSONArray.
 */
suspend fun SuspendJsonArrayGetC(
    url: String,
    body: Any? = null,
    block: (DefaultRequestBuilder.() -> Unit)? = null
): JSONArray? {
    return coroutineScope {
        // Throws at once if the coroutine has already been cancelled.
        ensureActive(coroutineContext)
        val request = DefaultRequestBuilder()
        request.setUrl(url)
        request.setMethod(HttpMethod.GET)
        request.setContextElement(coroutineContext[CoroutineContextKey])
        request.setBody(body)
        block?.invoke(request)
        // Invoked after block, so global settings can replace the caller's.
        RequestClientHolder.configListener?.onRequest(request)
        RequestValidator.validate(request.getOkHttpBuilder(), JSONArray::class)
        val okHttpRequest = request.buildRequest()
        // A synchronous call that holds the current thread until the response returns.
        val response = FirebasePerfOkHttpClient.execute(request.getClient().newCall(okHttpRequest))
        try {
            // A null from the converter fails the cast and is wrapped below, so the function never
            // yields null.
            ResponseConverterFactory.create(response.request).convert(typeOf<JSONArray>(), response) as JSONArray
        } catch (e: CancellationException) {
            throw e
        } catch (e: NetException) {
            throw e
        } catch (e: Throwable) {
            // Keeps the response and the cause so the caller can inspect both.
            throw ConvertException(response, "An unexpected error occurred in the converter", e)
        }
    }

}
