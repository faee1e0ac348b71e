// Stand-in for the drake Net library's entry points (com.drake.net, not served here): requests, their
// cancellation by group, and the coroutine form Get<T> that runs one on the IO dispatcher.
package com.drake.net

import android.util.Log
import com.drake.net.request.UrlRequest
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import okhttp3.Call

object Net {
    /** Running calls with their group. */
    val calls = ConcurrentHashMap<Call, Any>()

    fun get(path: String, block: UrlRequest.() -> Unit = {}) = UrlRequest(path, "GET").apply(block)

    fun post(path: String, block: UrlRequest.() -> Unit = {}) = UrlRequest(path, "POST").apply(block)

    fun cancelGroup(group: Any?) {
        calls.forEach { (call, g) -> if (g == group) call.cancel() }
    }

    fun debug(vararg message: Any?) {
        Log.d("Net", message.joinToString())
    }
}

/** Runs a GET on the IO dispatcher; the request's group is the calling scope's error handler, as scopes cancel by it. */
inline fun <reified T> CoroutineScope.Get(path: String, noinline block: UrlRequest.() -> Unit = {}): Deferred<T> =
    async(Dispatchers.IO) {
        Net.get(path, block).apply { group = coroutineContext[CoroutineExceptionHandler] }.execute<T>()
    }
