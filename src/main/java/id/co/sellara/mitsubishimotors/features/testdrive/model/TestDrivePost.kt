/*
 * Holds the contact details, brand, dealer, date and time of a test drive request, with qrcode_id
 * optional.
 */
package id.co.sellara.mitsubishimotors.features.testdrive.model

data class TestDrivePost(
    val address: String,
    val email: String,
    val name: String,
    val phone: String,
    val brand_id: String,
    val dealer_id: String,
    val date: String,
    val time: String,
    val qrcode_id: String? = null,
    val c: String = ""
)
