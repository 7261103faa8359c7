package unnamed

fun createThreadScope(): ThreadScope {
    // The scope is bound to whichever thread calls this.
    return ThreadScopeImpl(Thread.currentThread())
}
