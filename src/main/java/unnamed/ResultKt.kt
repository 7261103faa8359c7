/*
 * Wraps a throwable into a failure value; throwOnFailure rethrows that stored exception.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

internal fun createFailure(exception: Throwable): Any {
    return Result.Failure(exception)
}

/** @suppress */
internal fun Any?.throwOnFailure() {
    if (this is Result.Failure) throw exception
}
