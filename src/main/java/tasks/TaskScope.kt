package tasks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

typealias TaskScope = CoroutineScope

/** Starts [block] in this scope. */
fun CoroutineScope.launchTask(block: suspend TaskScope.() -> Unit) = launch(block = block)
