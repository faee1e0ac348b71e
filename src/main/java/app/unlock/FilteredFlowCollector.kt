package app.unlock

import app.model.PurchaseVideoSuccess
import util.holder.EventBus
import kotlinx.coroutines.CoroutineScope

/**
 * Receives bus events and hands every [PurchaseVideoSuccess] whose key is in [keys]
 * (or any key when [keys] is empty) to [onEvent].
 */
class FilteredFlowCollector(
    private val keys: Array<out String>,
    private val onEvent: suspend CoroutineScope.(PurchaseVideoSuccess) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        for (event in EventBus.instance.flow()) {
            if (event.value is PurchaseVideoSuccess && (keys.isEmpty() || keys.contains(event.key))) {
                onEvent(scope, event.value as PurchaseVideoSuccess)
            }
        }
    }
}
