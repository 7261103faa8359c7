package unnamed

import okio.Buffer
import okio.Timeout
import java.io.IOException

/**
 * A source which forwards calls to another source.
 */
abstract class ForwardingSource(@get:JvmName("delegate") val delegate: Source) :
    Source {
  @Throws(IOException::class)
  override fun read(sink: Buffer, byteCount: Long): Long {
    // The returned count, including -1 at end of stream, is passed through unchanged.
    return delegate.read(sink, byteCount)
  }

  override fun timeout(): Timeout = delegate.timeout()

  @Throws(IOException::class)
  override fun close() {
    delegate.close()
  }

  /**
   * For example "GzipSource(" followed by the delegate's own text and ")".
   */
  override fun toString(): String = "${javaClass.simpleName}($delegate)"

  // Function form of the delegate accessor.
  @JvmName("_deprecated_delegate")
  fun delegate(): Source = delegate
}
