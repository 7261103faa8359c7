/*
 * Collects writes in an in-memory okio Buffer and passes the bytes on to the wrapped sink. Each
 * write method first rejects use after close, appends to bufferField, then calls
 * emitCompleteSegments. That call hands over only whole segments and keeps any partial tail
 * buffered, so small writes are batched. emit sends everything buffered, flush also flushes the
 * wrapped sink, and close sends the rest before closing it.
 */
package unnamed

import okio.Buffer
import okio.ByteString
import okio.Timeout
import java.nio.ByteBuffer

internal class RealBufferedSink(
    @kotlin.jvm.JvmField
    public val sink: Sink,
) : ByteSink {
    @JvmField
    var closed = false

    @JvmField
    val bufferField = Buffer()

    override val buffer: Buffer
        get() = bufferField

    override fun buffer(): Buffer = bufferField

    /**
     * Reads at most 8192 bytes per call until source returns -1, summing the counts; a 20000-byte
     * source read in full chunks gives 8192, 8192 and 3616, and the method returns 20000.
     */
    override fun writeAllFrom(source: Source): Long {
        var totalBytesRead = 0L
        while (true) {
            val readCount: Long = source.read(buffer, 8192L)
            if (readCount == -1L) break
            totalBytesRead += readCount
            emitCompleteSegments()
        }
        return totalBytesRead
    }

    override fun write(byteString: ByteString): ByteSink {
        check(!closed) { "closed" }
        buffer.write(byteString)
        return emitCompleteSegments()
    }

    override fun write(source: ByteArray?, offset: Int, byteCount: Int): ByteSink {
        check(!closed) { "closed" }
        buffer.write(source!!, offset, byteCount)
        return emitCompleteSegments()
    }

    override fun write(source: Buffer, byteCount: Long) {
        check(!closed) { "closed" }
        buffer.write(source, byteCount)
        emitCompleteSegments()
    }

    /**
     * Sends all buffered bytes, not just whole segments, before flushing the wrapped sink.
     */
    override fun flush() {
        check(!closed) { "closed" }
        if (buffer.size > 0L) {
            sink.write(buffer, buffer.size)
        }
        sink.flush()
    }

    override fun timeout(): Timeout = sink.timeout()

    override fun toString(): String = "buffer($sink)"
    override fun writeUtf8(string: String?): ByteSink {
        check(!closed) { "closed" }
        buffer.writeUtf8(string!!)
        return emitCompleteSegments()
    }

    override fun write(source: ByteArray?): ByteSink {
        check(!closed) { "closed" }
        buffer.write(source!!)
        return emitCompleteSegments()
    }

    override fun write(source: ByteBuffer): Int {
        check(!closed) { "closed" }
        val result = buffer.write(source)
        emitCompleteSegments()
        return result
    }

    override fun writeByte(b: Int): ByteSink {
        check(!closed) { "closed" }
        buffer.writeByte(b)
        return emitCompleteSegments()
    }

    override fun writeShort(s: Int): ByteSink {
        check(!closed) { "closed" }
        buffer.writeShort(s)
        return emitCompleteSegments()
    }

    override fun writeInt(i: Int): ByteSink {
        check(!closed) { "closed" }
        buffer.writeInt(i)
        return emitCompleteSegments()
    }

    override fun writeDecimalLong(v: Long): ByteSink {
        check(!closed) { "closed" }
        buffer.writeDecimalLong(v)
        return emitCompleteSegments()
    }

    override fun writeHexLong(v: Long): ByteSink {
        check(!closed) { "closed" }
        buffer.writeHexadecimalUnsignedLong(v)
        return emitCompleteSegments()
    }

    override fun emitCompleteSegments(): ByteSink {
        check(!closed) { "closed" }
        val byteCount = buffer.completeSegmentByteCount()
        if (byteCount > 0L) sink.write(buffer, byteCount)
        return this
    }

    /**
     * Sends all buffered bytes like flush, but does not call sink.flush().
     */
    override fun emit(): ByteSink {
        check(!closed) { "closed" }
        val byteCount = buffer.size
        if (byteCount > 0L) sink.write(buffer, byteCount)
        return this
    }

    override fun isOpen(): Boolean = !closed

    override fun close() {
        // Emit buffered data to the underlying sink. If this fails, we still need
        // to close the sink; otherwise we risk leaking resources. If we don't flush,
        // we might lose buffered data.
        if (closed) return

        var thrown: Throwable? = null
        try {
            if (buffer.size > 0L) {
                sink.write(buffer, buffer.size)
            }
        } catch (e: Throwable) {
            thrown = e
        }

        try {
            sink.close()
        } catch (e: Throwable) {
            // Only the first failure is kept; an error from close after a failed write is dropped.
            if (thrown == null) thrown = e
        }

        // Set even when a step failed, so later calls see the sink as closed.
        closed = true

        if (thrown != null) throw thrown
    }
}
