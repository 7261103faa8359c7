package unnamed

import java.io.Closeable
import java.io.Flushable
import java.io.IOException

public interface ByteSink2 : Closeable, Flushable {
    @Throws(IOException::class)
    public fun write(source: SourceBuffer, byteCount: Long): Unit
    @Throws(IOException::class)
    override fun flush(): Unit
    @Throws(IOException::class)
    override fun close(): Unit
    public fun timeout(): TimeoutSettings
}
