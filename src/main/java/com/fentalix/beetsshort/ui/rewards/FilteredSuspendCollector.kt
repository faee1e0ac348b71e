package com.fentalix.beetsshort.ui.rewards

import app.model.BaseRankingItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ChannelIterator
import util.holder.EventBus
import util.holder.ValueHolder

// Hands every BaseRankingItem event to the action; when names are given, only events with one of those keys.
class FilteredSuspendCollector(private val names: Array<String>, private val action: suspend (t: CoroutineScope, r: Any) -> Unit) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val iterator: ChannelIterator<ValueHolder> = EventBus.getInstance()
            .getChannel().iterator()

        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.value is BaseRankingItem) {
                if (names.isEmpty() || item.key in names) {
                    action(scope, item.value!!)
                }
            }
        }
    }
}
