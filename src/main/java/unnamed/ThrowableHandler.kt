/*
 * Declares an abstract Throwable callback whose subclasses must implement onError.
 */
package unnamed

internal abstract class ThrowableHandler : ((Throwable) -> Unit) { abstract fun onError(error: Throwable) }
