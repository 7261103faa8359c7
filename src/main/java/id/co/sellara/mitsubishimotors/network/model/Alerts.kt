/*
 * Code and message pair; both default to empty but accept null.
 */
package id.co.sellara.mitsubishimotors.network.model

data class Alerts(
    val code: String? = "",
    val message: String? = ""
)
