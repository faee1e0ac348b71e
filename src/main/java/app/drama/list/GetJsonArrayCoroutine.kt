/*
 * Builds a GET request from a URL, parameters and an optional caller block, lets a global listener
 * adjust it, then runs it on the calling thread and converts the body to a JSONArray. Cancellation
 * and network exceptions pass through unchanged, while any other converter failure is wrapped
 * together with the response.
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

// Runs a GET request synchronously and converts the response body to a JSONArray.
@OptIn(ExperimentalStdlibApi::class)
internal suspend fun getJsonArrayCoroutine(url: String, params: Any?, block: ((RequestBuilder) -> Unit)?): JSONArray {
    // Checks for cancellation before any request work, so a cancelled coroutine throws without
    // building or sending anything.
    coroutineContext.ensureActive()
    val builder = DefaultRequestBuilder().apply {
        setUrl(url)
        method = HttpMethod.GET
        context = coroutineContext[zzai_2.zzbp]
        setParam(params)
        // The caller block runs after the defaults, so it can override the URL, method, context or
        // parameters set above.
        block?.invoke(this)
    }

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
