/*
 * Immutable data class holding two required, non-null strings: value and c.
 */
package id.co.sellara.mitsubishimotors.features.login.model

data class ValidationStatusModel(
        val value: String,
        val c: String
)
