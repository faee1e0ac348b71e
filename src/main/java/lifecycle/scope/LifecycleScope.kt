/*
 * Ties a coroutine scope to an Android lifecycle: on the UI thread it adds an observer that
 * cancels the scope's supervisor job when the owner emits the chosen event. Coroutines started
 * through launch run on the given dispatcher. Uncaught failures reach ScopeExceptionHandler, which
 * passes them to the handler from setExceptionHandler or, when none is set, to reportException.
 * Each launched job's end, normal or failed, goes to the completion handler. The setters return
 * the scope, so they can be chained before launch.
 */
package lifecycle.scope

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ThreadUtils
import com.drake.net.Net
import java.io.Closeable
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

open class LifecycleScope(
    lifeOwner: LifecycleOwner?,
    lifeEvent: Lifecycle.Event,
    private val dispatcher: CoroutineDispatcher,
) : CoroutineScope, Closeable {

    /**
     * Null until setExceptionHandler is called; while null, failures fall through to
     * reportException.
     */
    private var exceptionHandler: (CoroutineScope.(Throwable) -> Unit)? = null
    private var completionHandler: (CoroutineScope.(Throwable?) -> Unit)? = null

    // Cancels this scope once the owner's lifecycle emits lifeEvent
    init {
        // Observers are added on the main thread, which androidx Lifecycle expects; with a null
        // owner nothing is observed, and only cancel or close stop the scope.
        ThreadUtils.runOnUiThread {
            lifeOwner?.lifecycle?.addObserver(
                LifecycleEventObserver { _, event ->
                    if (lifeEvent == event) {
                        cancel()
                    }
                }
            )
        }
    }

    private val errorHandler: CoroutineExceptionHandler = ScopeExceptionHandler()
    val coroutineExceptionHandler: CoroutineExceptionHandler = errorHandler

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings or the scope, and the
     * handler receives failures that no launch caught.
     */
    override val coroutineContext: CoroutineContext =
        dispatcher + coroutineExceptionHandler + SupervisorJob()

    override fun close() {
        cancel()
    }

    open fun cancel(reason: CancellationException? = null) {
        // Cancelling this job cancels every coroutine in the scope, and anything launched
        // afterwards starts already cancelled.
        val job = this.coroutineContext[Job] ?: error(
            "Scope cannot be cancelled because it does not have a job: $this"
        )

        job.cancel(reason)
    }

    open fun launch(block: suspend CoroutineScope.() -> Unit): LifecycleScope {
        // Passing EmptyCoroutineContext selects the kotlinx launch extension rather than this
        // method; the completion handler then gets null on success, or the failure or
        // CancellationException.
        launch(EmptyCoroutineContext) {
            block()
        }.invokeOnCompletion { e ->
            invokeCompletionHandler(e)
        }
        return this@LifecycleScope
    }

    open fun setExceptionHandler(block: (CoroutineScope.(Throwable) -> Unit)): LifecycleScope {
        exceptionHandler = block
        return this@LifecycleScope
    }

    protected open fun invokeExceptionHandler(throwable: Throwable) {
        exceptionHandler?.invoke(this@LifecycleScope, throwable)
            ?: reportException(throwable)
    }

    open fun reportException(throwable: Throwable) {
        Net.debug(throwable)
    }

    open fun setCompletionHandler(block: (CoroutineScope.(Throwable?) -> Unit)): LifecycleScope {
        completionHandler = block
        return this@LifecycleScope
    }

    protected open fun invokeCompletionHandler(throwable: Throwable?) {
        completionHandler?.invoke(this@LifecycleScope, throwable)
    }

    protected fun getExceptionHandler() = exceptionHandler

    /**
     * Inner, so each failure is routed through the overridable invokeExceptionHandler of its own
     * scope.
     */
    inner class ScopeExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            invokeExceptionHandler(exception)
        }
    }
}
