package unnamed

open class ContextErrorHandler(
    parentContext: Context2,
    active: Boolean,
) : AbstractCoroutine<Unit>(parentContext, initParentJob = true, active = active) {
    /**
     * Hands every error to the context's exception handling and reports it handled.
     */
    override fun handleJobException(e: Throwable): Boolean {
        CoroutineExceptionHelper.handleCoroutineException(context, e)
        return true
    }
}
