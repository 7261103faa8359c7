/*
 * Applies and undoes the ThreadContextElement entries of a coroutine context around a thread
 * switch. updateThreadContext counts the elements and returns one of three values: a marker when
 * there are none, the single element's own saved state, or a ParamBuffer holding one saved state
 * per element. restoreThreadContext takes that returned value and picks the matching way back.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

private val NO_THREAD_ELEMENTS = Tag("NO_THREAD_ELEMENTS")

// Yields the single element itself when there is exactly one, otherwise the number of elements
private val countFunction: (Any?, CoroutineContext.Element) -> Any? = { countOrElement, element ->
    if (element is ThreadContextElement<*>) {
        // Example: after the first element the accumulator is that element, so the cast fails,
        // count becomes 1, and the second element yields 2.
        val count = countOrElement as? Int ?: 1
        if (count == 0) element else count + 1
    } else countOrElement
}

private val findElementFunction: (ThreadContextElement<*>?, CoroutineContext.Element) -> ThreadContextElement<*>? = { found: ThreadContextElement<*>?, element: CoroutineContext.Element ->
        found ?: (element as? ThreadContextElement<*>)
}

private val updateFunction: (ParamBuffer, CoroutineContext.Element) -> ParamBuffer = { state: ParamBuffer, element: CoroutineContext.Element ->
 if (element is ThreadContextElement<*>) {
        state.push(element, element.updateThreadContext(state.owner))
    }
    state
}

/**
 * The fold starts at 0 and returns either an Int or an element, never null.
 */
internal fun threadContextCount(context: CoroutineContext): Any = context.fold(0, countFunction)!!

internal fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any?{
    // Callers may pass a precomputed count or single element; null means the count is computed
    // here.
    val state = oldState ?: threadContextCount(context)
    return when {
        state == 0 -> NO_THREAD_ELEMENTS
        state is Int -> context.fold(ParamBuffer(context, state), updateFunction)
        else-> (state as ThreadContextElement<Any?>).updateThreadContext(context)
    }
}

internal fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    if (oldState === NO_THREAD_ELEMENTS) return
    if (oldState is ParamBuffer) {
        oldState.invokeAll(context)
    } else {
        val threadState = context.fold(null, findElementFunction) as ThreadContextElement<Any?>
        threadState.restoreThreadContext(context, oldState)
    }
}
