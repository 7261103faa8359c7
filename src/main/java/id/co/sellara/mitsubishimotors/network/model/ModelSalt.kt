/*
 * Pairs a parameter name with a value that may be null.
 */
package id.co.sellara.mitsubishimotors.network.model

data class ModelSalt(
    val parameter: String,
    val value: String?
)
