/*
 * Holds either a success value or a Failure wrapping a Throwable, in one untyped field of an
 * inline class. Success and failure are told apart only by whether value is a Failure.
 */
package unnamed

import java.io.Serializable

@JvmInline
public value class Result2<out T> internal constructor(
    @PublishedApi
    internal val value: Any?
): Serializable {
    public val isSuccess: Boolean get() = value !is Failure
    public val isFailure: Boolean get() = value is Failure

    public fun exceptionOrNull(): Throwable? =
        when (value) {
            is Failure -> value.exception
            else -> null
        }

    internal class Failure(
        val exception: Throwable
    ): Serializable {
        /**
         * Two failures are equal when their exceptions are equal, and the hash follows the
         * exception too.
         */
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }

    companion object
}
