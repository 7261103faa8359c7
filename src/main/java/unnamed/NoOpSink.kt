package unnamed

import okio.Buffer
import okio.Timeout

/**
 * Sink that discards everything written to it.
 */
private class NoOpSink : Sink {
    override fun timeout() = Timeout.NONE
    /**
     * Written bytes are skipped in source rather than copied anywhere.
     */
    override fun write(source: Buffer, byteCount: Long) = source.skip(byteCount)

    override fun flush() {}
    override fun close() {}
}
