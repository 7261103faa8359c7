/*
 * Builds a request signature from parameter-value pairs by sorting them, joining them into a
 * query-style string and hashing that string with Sha256Hasher.
 */
package unnamed

import id.co.sellara.mitsubishimotors.network.model.ModelSalt
import java.security.NoSuchAlgorithmException

class SaltHasher {
    companion object{
        //======================= Calculate Salt ==============================
        fun createSignature(salt: ArrayList<ModelSalt>): String {
            // Sorts the caller's list in place, so the same pairs give the same string whatever
            // order they arrive in.
            salt.sortWith(Comparator { salt1, salt2 -> salt1.parameter.compareTo(salt2.parameter) })
            var baseString = ""
            var hashedBase = ""
            for (i in 0 until salt.size) {
                // Example: pairs b=2 and a=1 give "a=1&b=2", with no ampersand after the last
                // pair.
                baseString += salt[i].parameter + "=" + salt[i].value
                if (i < salt.size - 1) baseString += "&"
            }
            try {
                hashedBase = Sha256Hasher.hash(baseString)
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
            return hashedBase
        }

        //======================= End Calculate Salt =========================
    }
}
