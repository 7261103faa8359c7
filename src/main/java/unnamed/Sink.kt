/*
 * Declares a byte sink over okio types: writes take bytes from a Buffer, and any write, flush or
 * close may throw IOException.
 */
package unnamed

import okio.Buffer
import okio.Timeout
import java.io.Closeable
import java.io.Flushable
import java.io.IOException

public interface Sink : Closeable, Flushable {
    @Throws(IOException::class)
    public fun write(source: Buffer, byteCount: Long): Unit
    @Throws(IOException::class)
    override fun flush(): Unit
    @Throws(IOException::class)
    override fun close(): Unit
    public fun timeout(): Timeout
}
