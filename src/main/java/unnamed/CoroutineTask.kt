package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlinx.coroutines.CoroutineScope

internal class CoroutineTask(
    context: CoroutineContext,
    task: suspend CoroutineScope.() -> Unit,
) : ContextErrorHandler(context, false) {
    // The coroutine is only created here; it is started later in onDestroy.
    private val deferredResult: Continuation<Unit> = task.createCoroutineUnintercepted(this, this)

    /**
     * No code of task runs before this call. The coroutine is created once per instance, so it can
     * only be started from here.
     */
    override fun onStart() {
        deferredResult.resumeCancellable(this)
    }
}
