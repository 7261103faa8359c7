/*
 * Internal enum with two constants that name encryption algorithms within this module.
 */
package unnamed

internal enum class EncryptionAlgorithm {
    AES_256_GCM,
    RSA
}
