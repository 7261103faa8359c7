package unnamed

/**
 * A piece of a buffer (okio's Segment, which the served okio keeps internal), as SegmentPool pools it: [SIZE] bytes
 * of [data], the readable part from [pos] to [limit], linked to the segments before and after it; a [shared]
 * segment's bytes are also another segment's, so it is never pooled.
 */
class Segment {
    @JvmField val data: ByteArray = ByteArray(SIZE)
    @JvmField var pos: Int = 0
    @JvmField var limit: Int = 0
    @JvmField var shared: Boolean = false
    @JvmField var next: Segment? = null
    @JvmField var prev: Segment? = null

    companion object {
        const val SIZE = 8192
    }
}
