// Stand-in for the drake Net library's request scope (com.drake.net, not served here): runs one block, hands
// its error to catch {} (else NetConfig.errorHandler) and its end to finally {}, and cancels its requests on close.
package com.drake.net.scope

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
            onCatch?.invoke(this@NetCoroutineScope, exception) ?: NetConfig.errorHandler.onError(exception)
        }
    }

    override val coroutineContext: CoroutineContext = dispatcher + errorHandler + SupervisorJob()

    /** Starts at once in the caller's thread up to its first suspension, so catch {} and finally {} are set before a request ends. */
    fun launch(block: suspend CoroutineScope.() -> Unit): NetCoroutineScope {
        launch(start = CoroutineStart.UNDISPATCHED, block = block).invokeOnCompletion { onFinally?.invoke(this, it) }
        return this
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
