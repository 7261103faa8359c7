/*
 * Creates a CancellationException with a message, then attaches the cause through initCause.
 */
package unnamed

import java.util.concurrent.CancellationException

internal fun CancellationException(
    message: String?,
    cause: Throwable?
): CancellationException = CancellationException(message).apply { initCause(cause) }
