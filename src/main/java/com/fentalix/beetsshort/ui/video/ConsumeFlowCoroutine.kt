/*
 * Runs as a suspend block that walks every event the bus yields, reads each event's value and
 * drops it, returning only when iteration ends.
 */
package com.fentalix.beetsshort.ui.video

import util.holder.EventBus
import kotlinx.coroutines.CoroutineScope

/**
 * 在主约束内监听 消息 并 丢弃, 直到通道关闭
 */
class ConsumeFlowCoroutine(
    private vararg val types: String,
    private val collect: suspend (scope: CoroutineScope, msg: Any?) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (event in EventBus.getInstance().events()) {
            // 只读取值, 不做处理
            event.value
        }
    }
}
