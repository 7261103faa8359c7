/*
 * Debug-string helpers: a simple class name, the identity hash in hex, and a continuation
 * description that falls back to class name plus identity hash if toString throws.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package unnamed

import kotlin.coroutines.Continuation

@PublishedApi
internal val Any.simpleClassName: String
    get() = this::class.java.simpleName

@PublishedApi
internal val Any.identityHash: String
    get() = Integer.toHexString(System.identityHashCode(this))

@PublishedApi
internal fun Continuation<*>.toSafeString(): String =
    if (this is DispatchedContinuation<*>) toString()
    else runCatching { "$this@${identityHash}" }
        .getOrElse { "${this::class.java.name}@$identityHash" }
