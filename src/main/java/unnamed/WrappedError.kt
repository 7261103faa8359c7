/*
 * Declares an Error subclass that carries a nullable message and cause.
 */
package unnamed

internal class WrappedError(message: String?, cause: Throwable?) : Error(message, cause)
