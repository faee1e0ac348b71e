/*
 * Walks every holder in the shared EventBus and runs the action, in the caller's coroutine scope,
 * on each value that is a FeedItemBase whose key is listed in types. An empty types array accepts
 * every key, and the actions run one after another.
 */
package com.fentalix.beetsshort.ui

import util.holder.EventBus
import app.model.FeedItemBase
import kotlinx.coroutines.CoroutineScope

class FilteredCollector(
    private val types: Array<String>,
    private val action: suspend CoroutineScope.(value: Any) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (holder in EventBus.instance.holders) {
            if ((holder.value is FeedItemBase) && (types.isEmpty() || types.contains(holder.key))) {
                action.invoke(scope, holder.value)
            }
        }
    }
}
