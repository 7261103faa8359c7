/*
 * Holds the fields of a leave-message form as plain strings. The trailing c parameter is optional
 * when the class is constructed.
 */
package id.co.sellara.mitsubishimotors.features.contactus.model

/**
 * As a data class, instances compare by value and can be changed through copy.
 */
data class PostLeaveMsgModel(
    val category: String,
    val name: String,
    val address: String,
    val email: String,
    val message: String,
    val car_type: String,
    val plate_number: String,
    val dealer_id: String,
    val vehicle_chasis: String,
    val vehicle_machine: String,
    val phone_number: String,
    val c: String = ""
)
