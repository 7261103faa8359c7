/*
 * Coroutine debug hooks that do nothing; asFrame returns its argument unchanged.
 */
package unnamed

import kotlin.coroutines.Continuation

@PublishedApi
internal fun <T> asFrame(completion: Continuation<T>): Continuation<T> = completion

@PublishedApi
internal fun probeCreated(frame: Continuation<*>) {}

@PublishedApi
internal fun probeSuspended(frame: Continuation<*>) {}
