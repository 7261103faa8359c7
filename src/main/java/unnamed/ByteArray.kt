/*
 * Thin byte helpers: a wrapper around System.arraycopy, plus string/byte conversions that both use
 * CharsetHolder.charset so they round-trip.
 */
package unnamed

fun copyBytes(
    src: ByteArray,
    srcOffset: Int,
    dest: ByteArray,
    destOffset: Int,
    length: Int
) = System.arraycopy(src, srcOffset, dest, destOffset, length)

fun String.stringToBytes(): ByteArray = this.toByteArray(CharsetHolder.charset)

fun ByteArray.bytesToString(): String = String(this, CharsetHolder.charset)
