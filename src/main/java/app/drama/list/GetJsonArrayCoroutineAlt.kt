/*
 * Sends a GET request built from the URL, parameters and optional block, then turns the response
 * body into a JSONArray. The request is built, passed to the registered listener, validated
 * against the JSONArray result type, and then executed synchronously. Converter errors other than
 * cancellation or network exceptions become a ConvertException that carries the response.
 */
package app.drama.list

import com.drake.net.exception.ConvertException
import com.drake.net.exception.NetException
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import config.RequestClientHolder
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import kotlinx.coroutines.ensureActive
import net.jalvovia.DefaultRequestBuilder
import net.jalvovia.HttpMethod
import net.jalvovia.RequestBuilder
import net.jalvovia.RequestValidator
import net.jalvovia.ResponseConverterFactory
import org.json.JSONArray
import zzpg.zzai_2

@OptIn(ExperimentalStdlibApi::class)
internal suspend fun getJsonArrayCoroutineAlt(url: String, params: Any?, block: ((RequestBuilder) -> Unit)?): JSONArray {
    // Throws at once if the coroutine is already cancelled, before a builder is created.
    coroutineContext.ensureActive()
    val builder = DefaultRequestBuilder().apply {
        setUrl(url)
        method = HttpMethod.GET
        context = coroutineContext[zzai_2.zzbp]
        setParam(params)
        block?.invoke(this)
    }

    // The listener runs after the caller block, so it sees and may change the final builder state.
    RequestClientHolder.listener?.onUpdate(builder)

    RequestValidator.validate(builder.requestType, typeOf<JSONArray>())
    val request = builder.build()
    val call = builder.client.newCall(request)
    val response = FirebasePerfOkHttpClient.execute(call)
    return try {
        ResponseConverterFactory.converterFor(response.request()).convert<JSONArray>(typeOf<JSONArray>().javaType, response) as JSONArray
    } catch (e: CancellationException) {
        throw e
    } catch (e: NetException) {
        throw e
    } catch (e: Throwable) {
        throw ConvertException(response, "An unexpected error occurred in the converter", e)
    }

}
