/*
 * A channel with usesRendezvous and usesOfferCallback fixed to true. offerInternal repeats the
 * base offer until it settles on success, failure or a closed channel. On close,
 * resumeSendersOnClose hands each queued element to the undelivered-element handler and resumes
 * other queued nodes with the closed token.
 */
package unnamed

import kotlinx.coroutines.internal.UndeliveredElementException

internal open class UndeliveredAwareChannel<E>(
    onUndeliveredElement: ((E) -> Unit)?
) : BaseChannel<E>(onUndeliveredElement) {
    final override fun usesRendezvous(): Boolean = true

    final override fun usesOfferCallback(): Boolean = true

    /**
     * Retries [offerInternal] of [BaseChannel] until it yields a final result.
     */
    override fun offerInternal(element: E): Any {
        while (true) {
            val old = super.offerInternal(element)
            when {
                old === OfferStatus.SUCCESS -> return OfferStatus.SUCCESS
                old === OfferStatus.FAILED -> return OfferStatus.FAILED
                old === OfferStatus.RETRY -> {
                    // On RETRY, finding no receiver makes the offer fail and finding a closed
                    // channel ends the loop; otherwise the base offer is tried again.
                    val sel = findOfferReceiver(element) ?: return OfferStatus.FAILED
                    if (sel is ClosedChannel<*>) return sel
                    // and retry at this point
                }
                old is ClosedChannel<*> -> return old
                else -> error("Invalid offerInternal result $old")
            }
        }
    }

    /**
     * Make sure that undelivered offered elements are properly reported to [onUndeliveredElement] handler.
     */
    override fun resumeSendersOnClose(iterator: Any?, closed: ClosedChannel<*>) {
        var undeliveredElementException: UndeliveredElementException? = null
        when {
            iterator == null -> return
            // Queued nodes arrive either as a single node or as an ArrayList of them; null means
            // there are none.
            iterator !is ArrayList<*> -> { // single node
                val e = (iterator as BaseAsyncTask)
                if (e is ElementWrapper) {
                    // Handler failures are collected rather than thrown here, so every remaining
                    // node is still handled before the final throw.
                    undeliveredElementException = onUndeliveredElement?.callUndeliveredElementCatchingException(
                        element = e.element,
                        undeliveredElementException = undeliveredElementException
                    )
                } else
                    e.onUpdate(closed)
            }
            else -> {
                // Walks the list from its last index down to 0, so nodes are handled in reverse of
                // their stored order.
                for(i in iterator.lastIndex downTo 0) {
                    val e = iterator[i] as BaseAsyncTask
                    if (e is ElementWrapper) {
                        undeliveredElementException = onUndeliveredElement?.callUndeliveredElementCatchingException(
                            element = e.element,
                            undeliveredElementException = undeliveredElementException
                        )
                    } else
                        e.onUpdate(closed)
                }
            }
        }
        undeliveredElementException?.let { throw it } // throw UndeliveredElementException at the end if there was one
    }
}
