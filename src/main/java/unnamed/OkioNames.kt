package unnamed

// okio's types under the names that the okio copies in this package use.
typealias Buffer = okio.Buffer
typealias SourceBuffer = okio.Buffer
typealias DataBuffer = okio.Buffer
typealias Timeout = okio.Timeout
typealias TimeoutSettings = okio.Timeout
typealias IoTimeout = okio.Timeout
typealias ByteString = okio.ByteString
typealias Sink = ByteSink2

/** The charset that okio turns strings into bytes with. */
object CharsetHolder {
    val charset = Charsets.UTF_8
}
