package unnamed

/*
 * Stand-in: the parts of a coroutine context that CoroutineContext.kt (the copy of Kotlin's CoroutineContext, in
 * package unnamed) names and no file declares of its kind: the empty context NoContext, the interceptor's key
 * ContinuationInterceptor and CombinedContext, a context of two parts. (The served stdlib's are of its own
 * CoroutineContext, as is NoContext.kt's EmptyCoroutineContext.) Nothing in the app uses them.
 */

/** The context without elements. */
object NoContext : CoroutineContext {
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R = initial

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? = null

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext = this

    override fun plus(context: CoroutineContext): CoroutineContext = context
}

/** The element that intercepts continuations; CoroutineContext.plus keeps it last. */
interface ContinuationInterceptor : CoroutineContext.Element {
    companion object Key : CoroutineContext.Key<ContinuationInterceptor>
}

/** The context [left] with one more [element], which is looked up first. */
class CombinedContext(private val left: CoroutineContext, private val element: CoroutineContext.Element) : CoroutineContext {
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? = element[key] ?: left[key]

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        if (element[key] != null) return left
        val newLeft = left.minusKey(key)
        return when {
            newLeft === left -> this
            newLeft === NoContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }
}
