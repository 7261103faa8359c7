/*
 * Resumes a delegate continuation inside the delegate's own thread context, and can hold one saved
 * context and value pair. The pair set by saveContext is used once: either afterResume restores it
 * or tryReleaseContext drops it, and both clear the fields.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "EQUALS_MISSING")
package unnamed

import kotlinx.coroutines.internal.ScopeCoroutine
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

class CancellableCoroutine<in T : Any?>(context: CoroutineContext, continuation: Continuation<T>) :
    ScopeCoroutine<T>(context.get(ContextElementKey)?.let { context } ?: context.plus(ContextElementKey), continuation) {
    // False means nothing is saved, for example because afterResume already restored it.
    fun tryReleaseContext(): Boolean {
        if (savedContext == null) {
            return false
        }
        savedContext = null
        savedValue = null
        return true
    }

    fun saveContext(context: CoroutineContext, value: Any?) {
        savedContext = context
        savedValue = value
    }

    // Thread context to restore once the coroutine resumes
    @JvmField
    var savedContext: CoroutineContext? = null
    @JvmField
    var savedValue: Any? = null

    // Restores a saved thread context, then resumes the delegate in its own context
    override fun afterResume(state: Any?) {
        savedContext?.let {
            restoreThreadContext(it, savedValue)
            savedContext = null
            savedValue = null
        }
        val result = unwrapResult(state, delegate)

        val delegate = delegate
        val context = delegate.context

        val eventLoop = updateThreadContext(context, null)
        val abstractContext = if (eventLoop !== noThreadElements) undispatchedCompletionOf(
            delegate,
            context,
            eventLoop
        ) else null
        try {
            delegate.resumeWith(result)
        } finally {
            // Restores here unless a coroutine returned by undispatchedCompletionOf already
            // restored the state itself, which it shows by tryReleaseContext returning false.
            if (abstractContext == null || abstractContext.tryReleaseContext()) {
                restoreThreadContext(context, eventLoop)
            }
        }
    }
}
