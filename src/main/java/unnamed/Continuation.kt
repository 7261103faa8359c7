/*
 * Callback that receives a Result of T within its coroutine context.
 */
package unnamed

public interface Continuation<in T> {
    public val context: CoroutineContext

    public fun resumeWith(result: Result<T>)
}
