package util.holder

import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * The app's event bus: [post] hands each event, as a [ValueHolder] of the event and its key, to every
 * subscription that [events] opened and that its receiver has not cancelled.
 */
object EventBus {
    private val subscribers = CopyOnWriteArrayList<Channel<ValueHolder>>()

    @JvmStatic
    fun getInstance() = this

    fun events(): ReceiveChannel<ValueHolder> = Channel<ValueHolder>(Channel.UNLIMITED).also { channel ->
        subscribers += channel
        channel.invokeOnClose { subscribers -= channel }
    }

    @JvmStatic
    @JvmOverloads
    fun post(event: Any, key: String = "") {
        subscribers.forEach { it.trySend(ValueHolder(event, key)) }
    }
}
