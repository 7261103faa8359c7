package unnamed

import okio.ByteString
import okio.ByteString.Companion.encodeUtf8

// okio's ByteString under the name the base64 copy (Base64Codec) gives it, with the two calls it makes.
typealias ByteSequence = ByteString

/** The UTF-8 bytes of [text]. */
fun ByteString.Companion.of(text: String): ByteString = text.encodeUtf8()

/** A copy of the bytes. */
fun ByteString.rawBytes(): ByteArray = toByteArray()
