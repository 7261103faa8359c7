package unnamed

import java.io.Closeable

/**
 * Closes the receiver, if any. Without a pending exception [e], a failure while closing
 * is thrown; otherwise it is attached to [e] as a suppressed exception.
 */
internal fun Closeable?.closeWithSuppressed(e: Throwable?) {
  if (this == null) {
    return
  }
  var closeException: Throwable? = null
  // Any Throwable from close is caught. It is then thrown alone when e is null, or added to e; e
  // itself is never thrown here.
  try {
    close()
  } catch (ex: Throwable) {
    closeException = ex
  }
  when {
    // e is null, closeException is null. Do nothing.
    e == null && closeException == null -> Unit
    // e is null, closeException is present. We throw closeException!
    e == null && closeException != null -> throw closeException
    // Another exception is present: attach the close failure to it
    closeException != null -> e?.addSuppressed(closeException)
  }
}
