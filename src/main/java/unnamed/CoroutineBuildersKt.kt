/*
 * Starts coroutines through kotlinx.coroutines internals, which the file-level suppression makes
 * reachable. launchCoroutine merges the scope's context with the given one, picks a lazily started
 * or an immediately started coroutine object and starts the block in it. runWithContext runs a
 * block under an added context. It chooses one of three ways to run it, depending on whether the
 * combined context or only its dispatcher differs from the caller's.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.DispatchedCoroutine
import kotlinx.coroutines.Job
import kotlinx.coroutines.UndispatchedCoroutine
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.intrinsics.startUndispatchedOrReturn
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

@OptIn(InternalCoroutinesApi::class)
public fun launchCoroutine(
  scope: CoroutineScope,
  context: CoroutineContext = EmptyCoroutineContext,
  start: CoroutineStart = CoroutineStart.DEFAULT,
  block: suspend CoroutineScope.() -> Unit
): Job {
   val newContext: CoroutineContext = scope.newCoroutineContext(context)
   val coroutine: AbstractCoroutine<Unit>
   // With a lazy start the block is also passed to CoroutineTask's constructor; every other start
   // mode uses ContextErrorHandler.
   if (start.isLazy) {
     coroutine = CoroutineTask(newContext, block)
   } else {
     coroutine = ContextErrorHandler(newContext, true)
   }

   coroutine.startCoroutine(start, coroutine, block)
   return coroutine
}

public suspend fun <T> runWithContext(
  context: CoroutineContext,
  block: suspend CoroutineScope.() -> T
): T = suspendCoroutineUninterceptedOrReturn { continuation ->
   val oldContext: CoroutineContext = continuation.context
   // plus returns the caller's own context instance when context is EmptyCoroutineContext, so such
   // a call takes the first branch.
   val newContext = oldContext.plus(context)
   // If the job in the combined context is already cancelled, this throws CancellationException
   // before the block runs.
   newContext.ensureActive()
   if (newContext === oldContext) {
      // Same context: run the block directly in the caller's coroutine
      val coroutine = ScopeCoroutine(newContext, continuation)
      coroutine.startUndispatchedOrReturn(coroutine, block)
   } else if (newContext[ContinuationInterceptor] == oldContext[ContinuationInterceptor]) {
      // Same dispatcher: no dispatch needed, only the thread context is switched
      val coroutine = UndispatchedCoroutine(newContext, continuation)
      // The new context's thread-context elements are installed for the synchronous part of the
      // block. They are restored in finally, whether the block finishes, throws or suspends.
      val oldState = updateThreadContext(newContext, null)
      try {
         coroutine.startUndispatchedOrReturn(coroutine, block)
      } finally {
         restoreThreadContext(newContext, oldState)
      }
   } else {
      // The dispatcher differs, so the block is started through the new dispatcher, and the caller
      // is resumed through DispatchedCoroutine.
      val coroutine = DispatchedCoroutine(newContext, continuation)
      block.startCoroutineCancellable(coroutine, coroutine)
      // Yields the block's value if it has already finished, or COROUTINE_SUSPENDED so the caller
      // waits to be resumed.
      coroutine.getResult()
   }
}
