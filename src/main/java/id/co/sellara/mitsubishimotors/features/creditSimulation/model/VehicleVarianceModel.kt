/*
 * Models the variance-lookup response: BaseDataModel carries one VarianceData holding a car's
 * price range and its optional unit and color lists, with UnitData and VehicleColor as the list
 * entries.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class VehicleVarianceModel: BaseDataModel<VehicleVarianceModel.VarianceData>() {
    data class VarianceData(
        val car_id: Int,
        val min_price: Int,
        val max_price: Int,
        val units: List<UnitData>?,
        val colors: List<VehicleColor>?
    )

    data class VehicleColor(
        var id: Int?,
        var title: String?
    )

    data class UnitData(
        var product_model_id: Int,
        var name: String,
        var id: Int,
        val price: Int? = 0
    ) {
        /**
         * Returns only the unit name, so any string conversion of a UnitData shows just that name
         * and drops the ids and price; price falls back to 0 when the constructor omits it.
         */
        override fun toString(): String {
            return name
        }
    }
}
