/*
 * Adapts a blocking InputStream to okio's source contract, filling the sink's tail segment
 * directly and checking the timeout before each read.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "INVISIBLE_SETTER")

package unnamed

import okio.Buffer
import okio.Timeout
import java.io.IOException
import java.io.InputStream
import okio.isAndroidGetsocknameError

/** A source that reads from an [InputStream]. */
private class InputStreamSource(
  val input: InputStream,
  val timeout: Timeout
) : Source {

  override fun read(sink: Buffer, byteCount: Long): Long {
    if (byteCount == 0L) return 0
    require(byteCount >= 0L) { "byteCount < 0: $byteCount" }
    try {
      timeout.throwIfReached()
      val tail = sink.writableSegment(1)
      // Copies at most the room left in the tail below 8192 bytes, so one call may return fewer
      // bytes than requested.
      val maxToCopy = minOf(byteCount, (8192 - tail.limit).toLong()).toInt()
      val bytesRead = input.read(tail.data, tail.limit, maxToCopy)
      if (bytesRead == -1) return -1
      // Limit and size are raised by hand because the bytes were written straight into the
      // segment's array.
      tail.limit += bytesRead
      sink.size += bytesRead
      return bytesRead.toLong()
    } catch (e: AssertionError) {
      // The known Android socket AssertionError is reported as an IOException.
      if (e.isAndroidGetsocknameError) throw IOException(e)
      throw e
    }
  }

  override fun close() = input.close()

  override fun timeout() = timeout

  override fun toString() = "source($input)"
}
