package app.unlock

import app.model.PurchaseVideoSuccess
import util.holder.EventBus
import kotlinx.coroutines.CoroutineScope

/**
 * Receives bus events and hands every event of [type] (a [PurchaseVideoSuccess] unless given) whose key
 * is in [keys] (or any key when [keys] is empty) to [onEvent].
 */
class FilteredFlowCollector<E>(
    private val keys: Array<out String>,
    private val onEvent: suspend CoroutineScope.(E) -> Unit,
    private val type: Class<*> = PurchaseVideoSuccess::class.java
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        for (event in EventBus.instance.flow()) {
            if (type.isInstance(event.value) && (keys.isEmpty() || keys.contains(event.key))) {
                @Suppress("UNCHECKED_CAST")
                onEvent(scope, event.value as E)
            }
        }
    }
}
