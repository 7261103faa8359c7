package unnamed

import android.content.Context
import java.security.SecureRandom
import kotlin.random.asKotlinRandom

internal class EncryptionKeyProvider {

    /**
     * Returns the stored data encryption key, generating and storing a new one when it is missing or blank.
     *
     * @return the data encryption key
     */
    internal fun getEncryptionKey(context: Context, sdkInstance: SdkInstance): String {
        val sharedPreferenceUtils = StorageProvider.sharedPrefs(context, sdkInstance)
        var encryptionKey: String? = sharedPreferenceUtils.getString("data_encryption", null)
        // A blank stored value is treated as missing and replaced.
        if (encryptionKey == null || encryptionKey.isBlank()) {
            encryptionKey = generateRandomString()
            // Stored so later calls return the same key instead of generating another.
            sharedPreferenceUtils.putString("data_encryption", encryptionKey)
        }
        return encryptionKey
    }

    /**
     * Generates a random string of 32 characters with code points from 48 to 122.
     *
     * @return the generated key
     */
    private fun generateRandomString(): String {
        val random = SecureRandom().asKotlinRandom()
        return List(32) {
            // The upper bound is exclusive, so each character is between '0' (48) and 'z' (122).
            random.nextInt(48, 123)
        }.let { inputStream ->
            StringBuffer(32).apply {
                inputStream.forEach {
                    this.appendCodePoint(it)
                }
            }.toString()
        }
    }
}
