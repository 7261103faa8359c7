/*
 * Cancels a receive channel with a cause. A null error stays null, a CancellationException passes
 * through as is, and any other error is wrapped in one.
 */
package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.ReceiveChannel

public fun ReceiveChannel<*>.closeChannel(error: Throwable?) {
    val cause: CancellationException? = error?.run {
        (error as? CancellationException) ?: CancellationException(
            "Channel was consumed, consumer had failed",
            error
        )
    }
    cancel(cause)
}
