/*
 * Body posted when cancelling a booking, naming the chosen reason.
 */
package id.co.sellara.mitsubishimotors.features.cancelbooking.model

data class PostReasonModel(
    val reason_id: String,
    val reason_name: String,
    val c: String = ""
)
