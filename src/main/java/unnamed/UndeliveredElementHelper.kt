/*
 * Runs a handler for elements that could not be delivered and turns its failures into an
 * UndeliveredElementException. callUndeliveredHandler starts with no earlier exception and passes
 * any failure to the coroutine context's exception handling. tryInvokeHandler can also be chained
 * over several elements, folding all their failures into one exception.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE", "EQUALS_MISSING")
package unnamed

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException
import kotlinx.coroutines.internal.UndeliveredElementException
import kotlin.coroutines.CoroutineContext

/**
 * Wraps [onUndeliveredElement] for [element] into a handler whose failures are reported to [context].
 */
fun <E> createUndeliveredHandler(
    onUndeliveredElement: (E) -> Unit,
    element: E,
    context: CoroutineContext
): (Throwable) -> Unit = { cause -> callUndeliveredHandler(onUndeliveredElement, element, context) }

@OptIn(InternalCoroutinesApi::class)
fun <E> callUndeliveredHandler(onUndeliveredElement: (E) -> Unit, element: E, context: CoroutineContext) {
    tryInvokeHandler(onUndeliveredElement, element, null)?.let { // exception
        handleCoroutineException(context, it)
    }
}

fun <E> tryInvokeHandler(
    onUndeliveredElement: (E) -> Unit,
    element: E,
    exception: UndeliveredElementException?
): UndeliveredElementException? {
    try {
        onUndeliveredElement(element)
    } catch (ex: Throwable) {
        // A new exception is made when none exists yet or when the existing one already wraps this
        // same throwable. Otherwise the throwable is added as suppressed, so n failing calls yield
        // one exception with n-1 suppressed.
        return if (exception == null || exception.cause === ex)
            UndeliveredElementException("Exception in undelivered element handler for $element", ex)
        else {
            exception.addSuppressed(ex)
            exception
        }
    }

    // When the handler succeeds, the incoming exception comes back unchanged, or null if none was
    // passed.
    return exception
}
