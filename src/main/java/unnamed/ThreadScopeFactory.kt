@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE")
package unnamed

fun createThreadScope(): ThreadScope {
    // The scope is bound to whichever thread calls this.
    return ThreadScopeImpl(Thread.currentThread())
}
