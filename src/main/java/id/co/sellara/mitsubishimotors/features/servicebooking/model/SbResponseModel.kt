/*
 * Holds a data_id that defaults to zero and an is_sales_form flag that must be given.
 */
package id.co.sellara.mitsubishimotors.features.servicebooking.model

data class SbResponseModel(
    val data_id: Int = 0,
    val is_sales_form: Boolean
)
