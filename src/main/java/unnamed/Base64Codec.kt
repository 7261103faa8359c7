/*
 * Converts between bytes and Base64 text. decode strips trailing padding and whitespace, then
 * shifts each character's 6-bit value into an accumulator and writes three bytes for every four
 * characters, finishing a group of two or three at the end. encodeWithAlphabet turns every three
 * bytes into four table characters and pads the last group with '='. Both write into arrays sized
 * up front.
 */
package unnamed

import okio.ByteString.Companion.encodeUtf8

val STANDARD_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".encodeUtf8().toByteArray()

private val URL_SAFE_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".encodeUtf8().toByteArray()

fun String.decode(): ByteArray? {
    var len = this.length

    // Remove any trailing '=' and whitespace
    while (len > 0) {
        val c = this[len - 1]
        if (c == '=' || c == '\n' || c == '\r' || c == ' ' || c == '\t') {
            len--
        } else {
            break
        }
    }

    // Upper bound of 6 bits per kept character, e.g. 8 characters give 6 bytes; toLong keeps len *
    // 6 from overflowing Int on very long input.
    val decoded = ByteArray((len.toLong() * 6 / 8).toInt())

    var i = 0
    var bits = 0
    var count = 0

    // Accepts both the standard and the URL-safe alphabet; whitespace is skipped
    for (j in 0 until len) {
        val c = this[j]
        // Maps a character to its 6-bit value, e.g. 'a' (97) minus 71 gives 26 and '0' (48) plus 4
        // gives 52.
        val q = when (c) {
            in 'A'..'Z' -> c.code - 65
            in 'a'..'z' -> c.code - 71
            in '0'..'9' -> c.code + 4
            '+', '-' -> 62
            '/', '_' -> 63
            '\n', '\r', ' ', '\t' -> continue
            else -> return null // Illegal character
        }

        // bits is never reset: older groups move above bit 24, and each byte is read with a shift
        // and toByte, which keeps only 8 bits.
        bits = (bits shl 6) or q
        count++

        if (count % 4 == 0) {
            decoded[i++] = (bits shr 16).toByte()
            decoded[i++] = (bits shr 8).toByte()
            decoded[i++] = bits.toByte()
        }
    }

    // Handle remaining bits
    when (count % 4) {
        // A single leftover character cannot form a byte
        1 -> return null
        // Three characters hold 18 bits; shifting left by 6 places them as if a zero fourth
        // character followed, which yields two bytes.
        3 -> {
            decoded[i++] = (bits shl 6 shr 16).toByte()
            decoded[i++] = (bits shl 6 shr 8).toByte()
        }
        // Two characters hold 12 bits; shifting left by 12 lines up one full byte.
        2 -> {
            decoded[i++] = (bits shl 12 shr 16).toByte()
        }
    }

    // Return trimmed array if needed
    if (i == decoded.size) return decoded
    // Needed when whitespace inside the text or a short final group made the estimate too large.
    val trimmed = ByteArray(i)
    copyBytes(decoded, 0, trimmed, 0, i)
    return trimmed
}

fun ByteArray.encodeWithAlphabet(encodeTable: ByteArray = STANDARD_ALPHABET): String {
    val len = this.size
    // Four characters for each started three-byte group, e.g. 4 bytes give 8 characters.
    val encoded = ByteArray((len + 2) / 3 * 4)
    var j = 0
    var i = 0

    // Encode chunks of 3 bytes into 4
    while (i < len - 2) {
        // The loop runs only while at least three bytes remain, so arrays shorter than 3 go
        // straight to the tail.
        val b0 = this[i++].toInt()
        val b1 = this[i++].toInt()
        val b2 = this[i++].toInt()

        // Infix calls group left to right, so this is (b0 and 0xFF) shr 2, which masks the sign
        // extension from toInt before shifting.
        encoded[j++] = encodeTable[(b0 and 0xFF shr 2)]
        encoded[j++] = encodeTable[((b0 and 0x03 shl 4) or (b1 and 0xFF shr 4))]
        encoded[j++] = encodeTable[((b1 and 0x0F shl 2) or (b2 and 0xFF shr 6))]
        encoded[j++] = encodeTable[(b2 and 0x3F)]
    }

    // Handle remaining 1 or 2 bytes
    when (len - i) {
        // One leftover byte gives two characters plus two '='.
        1 -> {
            val b0 = this[i].toInt()
            encoded[j++] = encodeTable[(b0 and 0xFF shr 2)]
            encoded[j++] = encodeTable[(b0 and 0x03 shl 4)]
            encoded[j++] = '='.code.toByte()
            encoded[j++] = '='.code.toByte()
        }
        2 -> {
            val b0 = this[i].toInt()
            val b1 = this[i + 1].toInt()
            encoded[j++] = encodeTable[(b0 and 0xFF shr 2)]
            encoded[j++] = encodeTable[((b0 and 0x03 shl 4) or (b1 and 0xFF shr 4))]
            encoded[j++] = encodeTable[(b1 and 0x0F shl 2)]
            encoded[j++] = '='.code.toByte()
        }
    }

    return encoded.bytesToString()
}
