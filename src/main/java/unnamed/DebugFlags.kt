/*
 * Reads the coroutine debug system property once, at initialization, into DEBUG, which also gates
 * stacktrace recovery. An unrecognized value throws during initialization.
 */
package unnamed

import java.util.concurrent.atomic.AtomicLong

val ASSERTIONS_ENABLED = false
val DEBUG: Boolean = run {
    val propValue = SystemProps.getProperty("kotlinx.coroutines.debug")
    // Null and "auto" fall back to ASSERTIONS_ENABLED, and an empty value counts as on.
    when(propValue) {
        null -> ASSERTIONS_ENABLED
        "" -> true
        "on" -> true
        "off" -> false
        "auto" -> ASSERTIONS_ENABLED
        else -> error("System property 'kotlinx.coroutines.debug' has unrecognized value '$propValue'")
    }
}
val STACKTRACE_RECOVERY: Boolean = DEBUG
        && SystemProps.getBooleanProperty("kotlinx.coroutines.stacktrace.recovery", true)
// Counter for coroutine ids.
val COROUTINE_ID_COUNTER = AtomicLong()
