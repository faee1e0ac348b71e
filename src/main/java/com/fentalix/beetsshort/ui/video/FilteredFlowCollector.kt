/*
 * Walks the event bus's events inside the given scope and hands only PurchaseVideoSuccess values
 * to collect, together with that scope.
 */
package com.fentalix.beetsshort.ui.video

import util.holder.EventBus
import kotlinx.coroutines.CoroutineScope
import app.model.PurchaseVideoSuccess

/**
 * 在主约束内监听 消息 并 过滤
 */
class FilteredFlowCollector(
    private vararg val msgs: String,
    private val collect: suspend (scope: CoroutineScope, msg: Any?) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (event in EventBus.getInstance().events()) {
            // Values of any other type match no branch and are skipped.
            when (val mValue = event.value) {
                is PurchaseVideoSuccess -> {
                    // With no keys given, every purchase event passes; with keys such as "a", only
                    // events whose key is "a" reach collect.
                    if (msgs.isNotEmpty()) {
                        if (msgs.contains(event.key)) {
                            collect.invoke(scope, mValue)
                        }
                    } else {
                        collect.invoke(scope, mValue)
                    }
                }
            }
        }
    }
}
