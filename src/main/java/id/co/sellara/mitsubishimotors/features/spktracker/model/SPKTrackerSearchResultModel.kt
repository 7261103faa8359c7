/*
 * Holds one SPK search result: dealer, salesman, customer and status text, its timestamps as
 * strings, and its line items as a list of SpkDetailModel.
 */
package id.co.sellara.mitsubishimotors.features.spktracker.model

/**
 * As a data class, equals, hashCode and copy cover every property, and the details list is
 * compared element by element.
 */
data class SPKTrackerSearchResultModel(
    val created_at: String,
    val created_time: String,
    val customer_type: String,
    val dealer_city: String,
    val dealer_code: String,
    val dealer_id: Int,
    val dealer_name: String,
    val dealer_spk_date: String,
    val dealer_spk_number: String,
    val details: List<SpkDetailModel>,
    val id: Int,
    val last_update_time: String,
    val rejected_reason: String,
    val salesman_code: String,
    val salesman_name: String,
    val spk_customer: String,
    val spk_number: String,
    val track_status_description: String,
    val status_description: String,
    val status_number: String,
    val updated_at: String,
    val user_id: Int
)
