// Stand-in for the drake Net library's ViewModel scope function (not served here; the app imports it from
// androidx.lifecycle): a NetCoroutineScope that ends with the ViewModel.
package androidx.lifecycle

import com.drake.net.scope.NetCoroutineScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

fun ViewModel.scopeNetLife(
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    block: suspend CoroutineScope.() -> Unit
): NetCoroutineScope = NetCoroutineScope(dispatcher).also { addCloseable(it) }.launch(block)
