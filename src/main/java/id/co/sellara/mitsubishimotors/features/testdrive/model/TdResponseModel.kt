/*
 * Holds a data id, zero unless supplied, and a sales form flag.
 */
package id.co.sellara.mitsubishimotors.features.testdrive.model

data class TdResponseModel(
    val data_id : Int = 0,
    val is_sales_form: Boolean
)
