package unnamed

import java.util.concurrent.CancellationException

/**
 * The job is stored in a Context2 and found there through the companion Key.
 */
interface CancellableJob2 : Context2.ContextElement {
    fun attach(handler: ActionHandler): ChildHandle
    fun cancelWith(cause: CancellationException? = null)
    fun getCancellationError(): CancellationException
    fun isActive(): Boolean
    fun onCompletion(onCancelling: Boolean = false, invokeImmediately: Boolean = true, handler: (Throwable) -> Unit): DisposableHandle
    fun start(): Boolean
    
    companion object Key : Context2.ContextKey<CancellableJob2>
}
