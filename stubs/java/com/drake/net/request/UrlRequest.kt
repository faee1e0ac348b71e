// Stand-in for the drake Net library's request (com.drake.net, not served here): builds the OkHttp request from
// NetConfig.host, the path and the params, runs it on NetConfig.okHttpClient and hands the reply to the converter.
package com.drake.net.request

import com.drake.net.Net
import com.drake.net.NetConfig
import com.drake.net.exception.ConvertException
import com.drake.net.exception.HttpFailureException
import com.drake.net.exception.NetException
import io.transfer.TransferMode
import java.io.IOException
import java.lang.reflect.Type
import java.util.concurrent.CancellationException
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class UrlRequest(private val path: String, private val method: String) {
    private val params = linkedMapOf<String, String>()
    private var body: RequestBody? = null

    /** The requests of one group are cancelled together by [Net.cancelGroup]. */
    var group: Any? = null

    /** Kept for the caller; no response cache is configured, so every request goes to the network. */
    var cacheMode: TransferMode? = null
        private set

    fun param(name: String, value: Any?) {
        if (value != null) params[name] = value.toString()
    }

    fun setCacheMode(mode: TransferMode) {
        cacheMode = mode
    }

    fun body(json: JSONObject) {
        body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
    }

    fun buildRequest(): Request {
        val url = (if (path.startsWith("http")) path else NetConfig.host + path).toHttpUrl().newBuilder()
        if (method == "GET") params.forEach { (k, v) -> url.addQueryParameter(k, v) }
        return Request.Builder().url(url.build()).method(method, if (method == "GET") null else body ?: ByteArray(0).toRequestBody()).build()
    }

    inline fun <reified R> execute(): R = execute(R::class.java) as R

    fun execute(type: Type): Any? {
        val request = buildRequest()
        val call = NetConfig.okHttpClient.newCall(request)
        Net.calls[call] = group ?: Unit
        val response = try {
            call.execute()
        } catch (e: IOException) {
            throw HttpFailureException(request, e.message, e)
        } finally {
            Net.calls.remove(call)
        }
        return try {
            response.use { NetConfig.converter.onConvert(type, it) }
        } catch (e: NetException) {
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            throw ConvertException(response, "An unexpected error occurred in the converter", e)
        }
    }
}
