/*
 * Coroutine that passes job failures, together with its own context, to
 * CoroutineExceptionHelper.handleCoroutineException, then returns true to report the failure
 * handled.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

open class ContextErrorHandler(
    parentContext: CoroutineContext,
    active: Boolean,
) : AbstractCoroutine<Unit>(parentContext, initParentJob = true, active = active) {
    override fun handleJobException(e: Throwable): Boolean {
        CoroutineExceptionHelper.handleCoroutineException(context, e)
        return true
    }
}
