package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.DisposableHandle
import kotlin.coroutines.CoroutineContext

/**
 * The job is stored in a CoroutineContext and found there through the companion Key.
 */
interface CancellableJob2 : CoroutineContext.Element {
    fun attach(handler: ActionHandler): ChildHandle
    fun cancelWith(cause: CancellationException? = null)
    fun getCancellationError(): CancellationException
    fun isActive(): Boolean
    fun onCompletion(onCancelling: Boolean = false, invokeImmediately: Boolean = true, handler: (Throwable) -> Unit): DisposableHandle
    fun start(): Boolean
    
    companion object Key : CoroutineContext.Key<CancellableJob2>
}
