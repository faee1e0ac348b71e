package util.holder

import com.drake.channel.ChannelBus
import com.drake.channel.sendEvent
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * The app's event bus, the drake channel under the names its callers use: [post] sends, and each
 * subscription reads the events sent after it as ValueHolder(value, key).
 */
object EventBus {
    @JvmStatic
    fun getInstance(): EventBus = this

    val instance: EventBus @JvmName("instance") get() = this

    @JvmStatic
    @JvmOverloads
    fun post(value: Any?, key: String? = null) = sendEvent(value, key)

    /** A new subscription to the bus. */
    fun events(): ReceiveChannel<ValueHolder> = ChannelBus.subscribe { ValueHolder(it.event, it.tag) }

    fun flow() = events()

    fun getChannel() = events()

    fun channel(): ChannelBus = ChannelBus

    val channel: ReceiveChannel<ValueHolder> @JvmName("channelEvents") get() = events()

    val holders: ReceiveChannel<ValueHolder> get() = events()

    val values: ReceiveChannel<ValueHolder> get() = events()

    val listeners: ReceiveChannel<ValueHolder> get() = events()
}
