/*
 * Keeps a continuation's coroutine context and caches the wrapper returned by the context's
 * ContinuationInterceptor, so interception happens once per continuation. releaseIntercepted hands
 * that wrapper back to the interceptor and then stores Uninitialized. The suppressions let it
 * extend and override internal coroutine members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

internal abstract class InterceptedContinuation : BaseContinuation {

    constructor(continuation: Continuation<Any?>?) : this(continuation, continuation?.context)

    constructor(continuation: Continuation<Any?>?, context: CoroutineContext?) : super(continuation) {
        this._context = context
    }

    override val context: CoroutineContext
        get() = _context!!

    private val _context: CoroutineContext?

    @Transient
    private var intercepted: Continuation<Any?>? = null

    fun intercepted(): Continuation<Any?> {
        return intercepted
            ?: (context[ContinuationInterceptor]?.interceptContinuation(this) ?: this).also { intercepted = it }
    }

    override fun releaseIntercepted() {
        val intercepted = intercepted
        // Without an interceptor, intercepted() cached this object itself, so there is nothing to
        // hand back.
        if (intercepted != null && intercepted !== this) {
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(intercepted)
        }
        this.intercepted = Uninitialized
    }
}
