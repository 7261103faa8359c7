/*
 * Returns the SHA-256 digest of a string's UTF-8 bytes as lowercase hex, two characters per byte,
 * giving 64 characters.
 */
package unnamed

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Sha256Hasher {

  @Throws(NoSuchAlgorithmException::class)
  fun hash(data: String): String {
    val bytes = MessageDigest.getInstance("SHA-256")
      .digest(data.toByteArray(Charsets.UTF_8))
    var result = ""
    for (byte in bytes) {
      result += "%02x".format(byte)
    }
    return result
  }
}
