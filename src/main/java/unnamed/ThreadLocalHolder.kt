/*
 * Keeps one EventLoop per thread: getOrCreateScope creates it with createThreadScope on the first
 * call on a thread and caches it, while setScope and clearScope replace or drop that thread's
 * value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE", "EXPOSED_PARAMETER_TYPE", "EQUALS_MISSING")
package unnamed

import kotlinx.coroutines.EventLoop

object ThreadLocalHolder {
    private val scopeLocal = ThreadLocal<EventLoop?>()

    fun getOrCreateScope(): EventLoop {
        var scope = scopeLocal.get()
        if (scope == null) {
             scope = createThreadScope()
            scopeLocal.set(scope)
        }
        return scope
    }

    fun setScope(scope: EventLoop?) {
        scopeLocal.set(scope)
    }

    fun clearScope() {
        scopeLocal.set(null)
    }
}
