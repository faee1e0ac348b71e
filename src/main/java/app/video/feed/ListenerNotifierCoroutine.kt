package app.video.feed

import kotlinx.coroutines.CoroutineScope
import util.holder.EventBus
import util.holder.ValueHolder

/**
 * Drains the event bus channel, reading each received holder in turn.
 */
suspend fun notifyListeners(value: Array<String>, block: suspend CoroutineScope.(Any?) -> Unit) {
    // Each listener is cast to ValueHolder; any other type throws ClassCastException.
    for (it in EventBus.instance.listeners) {
        (it as ValueHolder).value
    }
}
