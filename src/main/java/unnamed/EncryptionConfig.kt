/*
 * Holds storage encryption settings: an on/off flag plus a key and its key version, both empty
 * when built from the flag alone or by createDefault.
 */
package unnamed

class EncryptionConfig(private val isEnabled: Boolean, private val decodedEncryptionKey: String, private val keyVersion: String) {

    /** Storage encryption: on or off, no key. */
    constructor(isEncryptionEnabled: Boolean) : this(isEncryptionEnabled, "", "")

    /**
     * Returns the same value as isEnabled(), because both read the one constructor flag.
     */
    val isEncryptionEnabled: Boolean get() = isEnabled

    fun getEncryptionKey(): String = decodedEncryptionKey

    fun getKeyVersion(): String = keyVersion

    fun isEnabled(): Boolean = isEnabled

    companion object {

        @JvmStatic
        fun createDefault(): EncryptionConfig = EncryptionConfig(false, "", "")
    }
}
