package unnamed

/**
 * Sink that discards everything written to it.
 */
private class NoOpSink : ByteSink2 {
    override fun timeout() = IoTimeout.NONE
    /**
     * Written bytes are skipped in source rather than copied anywhere.
     */
    override fun write(source: DataBuffer, byteCount: Long) = source.skip(byteCount)

    override fun flush() {}
    override fun close() {}
}
