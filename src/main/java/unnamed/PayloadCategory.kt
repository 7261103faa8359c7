/*
 * Declares four plain constants with no fields or methods; their order fixes the ordinals.
 */
package unnamed

enum class PayloadCategory {
    GENERAL,
    TIMESTAMP,
    LOCATION,
    DEVICE
}
