package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * A coroutine context element that serves as its own lookup key.
 */
object ContextElementKey : CoroutineContext.Element, CoroutineContext.Key<ContextElementKey> {
    override val key: CoroutineContext.Key<*> get() = this
}
