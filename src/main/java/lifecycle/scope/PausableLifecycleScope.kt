/*
 * Extends the lifecycle scope so that cancelling also cancels the Net request group keyed by this
 * scope's exception handler, and so that reported errors go to NetConfig.errorHandler. When a
 * start block is present and auto start is still on, launch runs it once inside supervisorScope
 * before the caller's block. It records whether it succeeded and then turns auto start off.
 * Whether a failure is reported depends on that recorded success and on cancelOnFailure.
 */
package lifecycle.scope

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.drake.net.Net
import com.drake.net.NetConfig
import java.util.concurrent.CancellationException
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

/**
 * Defaults cancel the scope on ON_DESTROY and run coroutines on the main dispatcher.
 */
open class PausableLifecycleScope(
    lifecycleOwner: LifecycleOwner? = null,
    lifeEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY,
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
) : LifecycleScope(
    lifeOwner = lifecycleOwner,
    lifeEvent = lifeEvent,
    dispatcher = dispatcher
) {
    private var startBlock: (suspend CoroutineScope.() -> Unit)? = null
    private var succeeded: Boolean = false
    private var cancelOnFailure: Boolean = false
    private var autoStart: Boolean = true
    private var launched: Boolean = true

    override fun cancel(reason: CancellationException?) {
        // Net requests grouped under this scope's handler are cancelled first, then the coroutine
        // job.
        Net.cancelGroup(coroutineExceptionHandler)
        super.cancel(reason)
    }

    override fun reportException(throwable: Throwable) {
        NetConfig.errorHandler.onError(throwable)
    }

    protected fun getStartBlock() = startBlock

    /**
     * True only when a start block exists, it succeeded and cancelOnFailure is set.
     */
    protected fun shouldCancelOnFailure(): Boolean {
        return if (isSucceeded()) {
            cancelOnFailure
        } else {
            false
        }
    }

    protected fun isAutoStart() = autoStart

    /**
     * False whenever no start block is present, whatever succeeded holds.
     */
    protected fun isSucceeded(): Boolean {
        return startBlock?.let {
            succeeded
        } ?: false
    }

    protected fun setSucceeded(succeeded: Boolean) {
        this.succeeded = succeeded
    }

    override fun launch(block: suspend CoroutineScope.() -> Unit): PausableLifecycleScope {
        launch(EmptyCoroutineContext) {
            // onStart runs at the start of every launched coroutine, before the start block.
            onStart()

            getStartBlock()?.also {
                if (isAutoStart()) {
                    supervisorScope {
                        try {
                            getStartBlock()?.invoke(this)
                            setSucceeded(true)
                        } catch (e: Exception) {
                            setSucceeded(false)
                        }
                        // Auto start turns off after the first attempt, whatever its outcome, so
                        // later launches skip the start block.
                        disableAutoStart(succeeded = isSucceeded())
                    }
                }
            }

            block(this)
        }.invokeOnCompletion { e ->
            invokeCompletionHandler(e)
        }
        return this@PausableLifecycleScope
    }

    protected open fun disableAutoStart(succeeded: Boolean) {
        autoStart = false
    }

    protected open fun onStart() {}

    override fun invokeExceptionHandler(throwable: Throwable) {
        getExceptionHandler()
            ?.invoke(this@PausableLifecycleScope, throwable)
            ?: run {
                // Without a custom handler, a failure goes unreported only after a successful
                // start with cancelOnFailure set.
                if (!shouldCancelOnFailure()) {
                    reportException(throwable)
                }
            }
    }
}
