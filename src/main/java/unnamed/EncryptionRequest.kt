package unnamed

/**
 * Takes the inputs of a cryptographic operation; none of them is kept.
 *
 * @param algorithm The algorithm to apply.
 * @param cryptographyType The type of cryptographic operation.
 * @param key The key bytes.
 * @param text The text to process.
 */
internal class EncryptionRequest(
    algorithm: EncryptionAlgorithm,
    cryptographyType: CryptographyType,
    key: ByteArray,
    text: String,
)
