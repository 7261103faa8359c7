@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")
package unnamed

/**
 * Holds a resume result together with optional cancellation callbacks; it counts as cancelled once
 * a copy carries a cancelCause.
 */
public data class CompletedContinuation(
    /**
     * The result of the completed operation.
     */
    @JvmField public val result: Any?,
    @JvmField public val cancelHandler: AbstractUiBase? = null,
    @JvmField public val onCancellation: ((cause: Throwable) -> UnitValue)? = null,
    @JvmField public val idempotentResume: Any? = null,
    @JvmField public val cancelCause: Throwable? = null
) {
    /**
     * Returns `true` if a [cancelCause] is set.
     */
    val cancelled: Boolean get() = cancelCause != null

    /**
     * Passes [cancelHandler] and [onCancellation], when present, to the specified [cancellable]
     * together with the specified [cause].
     */
    fun callOnCancellation(cancellable: CancellableContinuation<*>, cause: Throwable) {
        // The handler runs before onCancellation, and a null callback is skipped.
        cancelHandler?.let { cancellable.callCancelHandler(it, cause) }
        onCancellation?.let { cancellable.callOnCancellation(it, cause) }
    }
}
