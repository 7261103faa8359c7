/*
 * Passes every Sink call (write, flush, timeout and close) straight to the wrapped delegate.
 * Subclasses can override just the calls they need to intercept and inherit pass-through for the
 * rest; toString shows the subclass name and delegate.
 */
package unnamed

import okio.Buffer
import okio.Timeout
import java.io.IOException

public abstract class ForwardingSink(
  @get:JvmName("delegate")
  public val delegate: Sink
) : Sink {
  public fun _deprecated_delegate(): Sink = delegate

  @Throws(IOException::class)
  public override fun write(source: Buffer, byteCount: Long): Unit =
      delegate.write(source, byteCount)

  @Throws(IOException::class)
  public override fun flush() {
    delegate.flush()
  }

  public override fun timeout(): Timeout = delegate.timeout()

  @Throws(IOException::class)
  public override fun close() {
    delegate.close()
  }

  override fun toString(): String = "${javaClass.simpleName}($delegate)"
}
