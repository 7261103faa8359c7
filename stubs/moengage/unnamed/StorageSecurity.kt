// Stand-ins for the MoEngage SDK's storage-encryption settings that the SDK mirror copies read from an SdkInstance
// (initConfig.storageSecurityConfig.encryptionConfig, off unless set), and for its CryptoManager, which hands the work
// to the SDK's security module. That module is not part of the app (as in a build without it): asking it to encrypt
// throws SecurityModuleMissingException, as the SDK does then.
package unnamed

import com.moengage.core.internal.exception.SecurityModuleMissingException

open class InitConfig(val appId: String) {
    var storageSecurityConfig = StorageSecurityConfig(EncryptionConfig(false))
    var idTrackingConfig = IdTrackingConfig()
}

class StorageSecurityConfig(val encryptionConfig: EncryptionConfig)

internal object CryptoManager {
    val instance: CryptoManager get() = this

    fun decrypt(algorithm: EncryptionAlgorithm, hexKey: ByteArray, data: String): String =
        throw SecurityModuleMissingException("Security module not found, cannot decrypt with $algorithm")

    fun encrypt(algorithm: EncryptionAlgorithm, hexKey: ByteArray, data: String): String =
        throw SecurityModuleMissingException("Security module not found, cannot encrypt with $algorithm")

    fun encryptWithCipher(algorithm: EncryptionAlgorithm, hexKey: ByteArray, data: String): String =
        throw SecurityModuleMissingException("Security module not found, cannot encrypt with $algorithm")
}

// The algorithm a response is decrypted with is the mirror EncryptionAlgorithm.
internal typealias CryptoAlgorithm = EncryptionAlgorithm
