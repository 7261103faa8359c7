package unnamed

/**
 * Process-wide free list of segments capped at MAX_SIZE bytes; head and byteCount change only
 * under this object's lock.
 */
internal object SegmentPool {

    /**
     * The maximum number of bytes to pool.
     */
    const val MAX_SIZE = 64 * 1024L // 64 KiB.

    /** Singly-linked list of segments. */
    private var head: Segment? = null

    private var byteCount: Long = 0L

    @JvmStatic
    fun take(): Segment {
        synchronized(this) {
            head?.let { result ->
                head = result.next
                result.next = null
                // byteCount counts pooled bytes only, so a taken segment no longer counts.
                byteCount -= Segment.SIZE.toLong()
                return result
            }
        }
        return Segment() // Pool is empty. Don't zero-fill while holding a lock.
    }

    @JvmStatic
    fun recycle(segment: Segment) {
        // Only unlinked segments may be pooled; otherwise require throws IllegalArgumentException.
        require(segment.next == null && segment.prev == null)
        if (segment.shared) return // This segment cannot be recycled.
        synchronized(this) {
            if (byteCount + Segment.SIZE > MAX_SIZE) return // Pool is full.
            byteCount += Segment.SIZE
            segment.next = head
            // Reset so a segment taken again reads as empty.
            segment.pos = 0
            segment.limit = 0
            head = segment
        }
    }
}
