package unnamed

import okio.Buffer
import okio.Timeout
import java.io.Closeable
import java.io.IOException

/**
 * A source of bytes which may be consumed to read the bytes.
 */
interface Source : Closeable {
  /**
   * Reads bytes from this source into `sink`.
   */
  @Throws(IOException::class)
  fun read(sink: Buffer, byteCount: Long): Long

  /** Returns the timeout for this source. */
  fun timeout(): Timeout

  /**
   * Closes this source.
   */
  @Throws(IOException::class)
  override fun close()
}
