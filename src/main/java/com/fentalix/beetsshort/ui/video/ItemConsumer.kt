/*
 * Acts as a suspend function of a CoroutineScope that, when invoked, walks every holder in
 * EventBus.values and reads its value.
 */
package com.fentalix.beetsshort.ui.video

import kotlinx.coroutines.CoroutineScope
import util.holder.EventBus

class ItemConsumer(
    private val keys: Array<out String>,
    private val action: suspend CoroutineScope.(Any) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (holder in EventBus.values) {
            // The value is read and then dropped.
            holder.value
        }
    }
}
