package unnamed

import okio.Buffer
import okio.ByteString
import java.io.IOException
import java.nio.channels.WritableByteChannel

/**
 * A sink which accepts a stream of bytes.
 */
interface ByteSink : WritableByteChannel, Sink {
    /**
     * Returns this sink's internal buffer.
     */
    val buffer: Buffer

    /**
     * Returns this sink's internal buffer.
     */
    fun buffer(): Buffer

    /**
     * Writes the contents of `byteString` to this sink.
     */
    @Throws(IOException::class)
    fun write(byteString: ByteString): ByteSink

    /**
     * Writes all bytes from `source` to this sink and returns the number of bytes written.
     */
    @Throws(IOException::class)
    fun writeAllFrom(source: Source): Long

    /**
     * Encodes `string` in UTF-8 and writes the result to this sink.
     */
    @Throws(IOException::class)
    fun writeUtf8(string: String?): ByteSink

    /**
     * Writes `source` to this sink.
     */
    @Throws(IOException::class)
    fun write(source: ByteArray?): ByteSink

    /**
     * Writes `byteCount` bytes from `source` which begins at `offset` to this sink.
     */
    @Throws(IOException::class)
    fun write(source: ByteArray?, offset: Int, byteCount: Int): ByteSink

    /**
     * Writes a byte to this sink.
     */
    @Throws(IOException::class)
    fun writeByte(b: Int): ByteSink

    /**
     * Writes a 16-bit short to this sink.
     */
    @Throws(IOException::class)
    fun writeShort(s: Int): ByteSink

    /**
     * Writes a 32-bit int to this sink.
     */
    @Throws(IOException::class)
    fun writeInt(i: Int): ByteSink

    /**
     * Writes a long to this sink in signed decimal form (i.e., as a string in base 10).
     */
    @Throws(IOException::class)
    fun writeDecimalLong(v: Long): ByteSink

    /**
     * Writes a long to this sink in hexadecimal form (i.e., as a string in base 16).
     */
    @Throws(IOException::class)
    fun writeHexLong(v: Long): ByteSink

    /**
     * Writes all buffered data to the underlying sink.
     */
    @Throws(IOException::class)
    override fun flush()

    /**
     * Writes complete segments of the buffer to the underlying sink.
     */
    @Throws(IOException::class)
    fun emitCompleteSegments(): ByteSink

    /**
     * Writes buffered bytes to the underlying sink.
     */
    @Throws(IOException::class)
    fun emit(): ByteSink
}
