/*
 * Two states telling whether a value is encrypted or not.
 */
package unnamed

enum class EncryptionType {
    ENCRYPTED,
    NON_ENCRYPTED
}
