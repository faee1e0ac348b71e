// Stand-in for the drake Net library's request scope (com.drake.net, not served here): runs one block, hands
// its error to catch {} (else NetConfig.errorHandler) and its end to finally {}, and cancels its requests on close.
package com.drake.net.scope

import android.os.Handler
import android.os.Looper
import com.drake.net.Net
import com.drake.net.NetConfig
import java.io.Closeable
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

open class NetCoroutineScope(dispatcher: CoroutineDispatcher) : CoroutineScope, Closeable {
    private var onCatch: (CoroutineScope.(Throwable) -> Unit)? = null
    private var onFinally: (CoroutineScope.(Throwable?) -> Unit)? = null

    private val errorHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            afterLaunch { onCatch?.invoke(this@NetCoroutineScope, exception) ?: NetConfig.errorHandler.onError(exception) }
        }
    }

    override val coroutineContext: CoroutineContext = dispatcher + errorHandler + SupervisorJob()

    /** The caller's looper while launch runs. */
    @Volatile private var launching: Looper? = null

    /** Starts at once in the caller's thread up to its first suspension. */
    fun launch(block: suspend CoroutineScope.() -> Unit): NetCoroutineScope {
        launching = Looper.myLooper()
        launch(start = CoroutineStart.UNDISPATCHED, block = block).invokeOnCompletion { afterLaunch { onFinally?.invoke(this, it) } }
        launching = null
        return this
    }

    /** A block that ends before its first suspension (its request already answered) ends inside launch, before the
     * caller has set catch {} and finally {}: its callbacks then run on the caller's looper, once that chain is done. */
    private fun afterLaunch(callback: () -> Unit) {
        launching?.let { Handler(it).post(callback) } ?: callback()
    }

    fun catch(block: CoroutineScope.(Throwable) -> Unit): NetCoroutineScope {
        onCatch = block
        return this
    }

    fun finally(block: CoroutineScope.(Throwable?) -> Unit): NetCoroutineScope {
        onFinally = block
        return this
    }

    override fun close() {
        Net.cancelGroup(errorHandler)
        cancel()
    }
}
