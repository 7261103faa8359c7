/*
 * Byte-level helpers: compare two array slices, check an offset and count against a size, and
 * reverse the byte order of an Int or a Short.
 */
package unnamed

fun rangeEquals(a: ByteArray, aOffset: Int, b: ByteArray, bOffset: Int, byteCount: Int): Boolean {
    for (index in 0 until byteCount) {
        if (a[index + aOffset] != b[index + bOffset]) {
            return false
        }
    }
    return true
}

fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
    // The bitwise or of offset and byteCount is negative when either one is negative, because the
    // sign bit survives the or. Testing size - offset avoids overflowing offset + byteCount.
    if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}

fun reverseBytesInt(i: Int): Int {
    return (i and -0x1000000 ushr 24) or
            (i and 0x00ff0000 ushr 8) or
            (i and 0x0000ff00 shl 8) or
            (i and 0x000000ff shl 24)
}

fun reverseBytesShort(s: Short): Short {
    val toInt = s.toInt() and 0xffff
    return ((toInt and 0xff00 ushr 8) or (toInt and 0xff shl 8)).toShort()
}
