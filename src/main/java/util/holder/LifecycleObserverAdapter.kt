/*
 * Ties a coroutine scope to a lifecycle: its coroutines run on the main thread and are all
 * cancelled when the chosen event arrives.
 */
package util.holder

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/** A main-thread coroutine scope that [owner]'s [lifeEvent] cancels. */
class LifecycleObserverAdapter(owner: LifecycleOwner, lifeEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY) : CoroutineScope {
    /**
     * With SupervisorJob, one child's failure cancels neither its siblings nor the scope.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.Main

    init {
        // Once cancelled, the scope starts no new coroutines.
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == lifeEvent) cancel() })
    }
}
