package com.fentalix.beetsshort.ui.video

import app.model.PurchaseVideoSuccess
import kotlinx.coroutines.CoroutineScope
import util.holder.EventBus

// Passes each purchase event to the action when its key is one of the keys (or no keys are given).
class FilteredItemCollector(
    private val keys: Array<out String>,
    private val action: suspend CoroutineScope.(Any) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (holder in EventBus.values) {
            if (holder.value is PurchaseVideoSuccess) {
                if (keys.isEmpty() || holder.key in keys)
                    action.invoke(scope, holder.value)

            }
        }
    }
}
