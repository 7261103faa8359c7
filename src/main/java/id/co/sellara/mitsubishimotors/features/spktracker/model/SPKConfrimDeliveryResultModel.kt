/*
 * Carries eleven read-only fields, seven strings and four Int amounts, which match
 * SPKSearchResultModel field for field, but without Parcelable support.
 */
package id.co.sellara.mitsubishimotors.features.spktracker.model

data class SPKConfrimDeliveryResultModel (
    val car_name: String,
    val discount: Int,
    val down_payment: Int,
    val image: String,
    val note: String,
    val price_type: String,
    val spk_number: String,
    val total_price: Int,
    val type_of_sale: String,
    val unit_price: Int,
    val variant_name: String
)
