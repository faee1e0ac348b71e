package eventbus

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Dispatchers
import lifecycle.scope.LifecycleScope

/** A main-thread scope that ends when [owner] reaches [event]. */
class LifecycleEventScope(owner: LifecycleOwner, event: Lifecycle.Event) : LifecycleScope(owner, event, Dispatchers.Main)
