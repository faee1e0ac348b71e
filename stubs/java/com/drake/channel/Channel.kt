// Stand-in for drake Channel (served only from JitPack): an app-wide event bus; sendEvent posts an event
// with an optional tag, receiveEvent hands each event of a type (and tag) to a block for a lifecycle's span.
package com.drake.channel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

class ChannelEvent<T>(val event: T, val tag: String?)

/** The bus: each subscriber gets its own channel of every event sent after it subscribed. */
object ChannelBus {
    private class Subscriber<E>(val channel: Channel<E>, val map: (ChannelEvent<Any?>) -> E) {
        fun offer(event: ChannelEvent<Any?>) = channel.trySend(map(event)).isClosed
    }

    private val subscribers = CopyOnWriteArrayList<Subscriber<*>>()

    fun <E> subscribe(map: (ChannelEvent<Any?>) -> E): ReceiveChannel<E> {
        val subscriber = Subscriber(Channel(Channel.UNLIMITED), map)
        subscribers.add(subscriber)
        subscriber.channel.invokeOnClose { subscribers.remove(subscriber) }
        return subscriber.channel
    }

    fun subscribe(): ReceiveChannel<ChannelEvent<Any?>> = subscribe { it }

    fun send(event: ChannelEvent<Any?>) {
        for (s in subscribers) if (s.offer(event)) subscribers.remove(s)
    }
}

@JvmOverloads
fun sendEvent(event: Any?, tag: String? = null) = ChannelBus.send(ChannelEvent(event, tag))

inline fun <reified T> LifecycleOwner.receiveEvent(
    vararg tags: String?,
    lifeEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY,
    noinline block: suspend CoroutineScope.(event: T) -> Unit
): Job {
    val events = ChannelBus.subscribe()
    val job = lifecycleScope.launch {
        for (e in events) {
            val event = e.event
            if (event is T && (tags.isEmpty() || e.tag in tags)) block(event)
        }
    }
    job.invokeOnCompletion { events.cancel() }
    lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == lifeEvent) job.cancel() })
    return job
}
