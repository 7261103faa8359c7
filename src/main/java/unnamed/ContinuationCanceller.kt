/*
 * Routes the invoke callback into x, which passes the result of y through the held continuation's
 * w and hands that to its H.
 */
package unnamed

class ContinuationCanceller(val continuation: xi<*>) : t21() {
    override fun invoke(cause: Throwable?) {
        x(cause)
    }

    override fun x(cause: Throwable?) {
        continuation.H(continuation.w(y()))
    }
}
