/*
 * Holds a leave-message request as numeric ids. The vehicle and dealer ids may be null, but the
 * category and the message may not.
 */
package id.co.sellara.mitsubishimotors.features.contactus.model

data class PostLeaveMsgModelV2(
    val user_vehicle_id: Int?,
    val dealer_id: Int?,
    val category: Int,
    val message: String,
    val c: String = ""
)
