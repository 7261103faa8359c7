/*
 * Models the vehicle list response. CheckVehicle reuses BaseDataModel's wrapper with a list of
 * Data rows, one per vehicle, each holding nested SmartPc package details.
 */
package id.co.sellara.mitsubishimotors.features.specialevent.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class CheckVehicle : BaseDataModel<List<CheckVehicle.Data>>() {
    /**
     * Every property has a default, which also gives the class a no-arg constructor; car_id is the
     * only non-nullable Int.
     */
    data class Data(
            val booklet_url: String? = "",
            val brand_name: String? = "",
            val car_id: Int = 0,
            val color: String? = "",
            val color_code: String? = "",
            val color_id: Int? = 0,
            val data_id: Int? = 0,
            val is_sales_form: Boolean? = false,
            val manual_url: String? = "",
            val photo: String? = "",
            val plate_number: String? = "",
            val qrcode_id: Int? = 0,
            val sales: List<String>? = emptyList(),
            val smart_package: SmartPc? = SmartPc(),
            val stnk_expiry_date: String? = "",
            val varian_type: String? = "",
            val variant_id: Int? = 0,
            val vehicle_chassis: String? = "",
            val vehicle_id: Int? = 0,
            val vehicle_year: String? = "",
            val types: List<String>? = emptyList()
    ) {
        /**
         * Returns only brand_name, falling back to "Unknown" when it is null; an empty brand still
         * yields an empty string.
         */
        override fun toString(): String {
            return brand_name ?: "Unknown"
        }
    }
}
