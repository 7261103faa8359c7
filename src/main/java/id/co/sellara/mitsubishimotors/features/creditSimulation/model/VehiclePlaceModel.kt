/*
 * Typed response carrying a list of provinces with string ids and names.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class VehiclePlaceModel  : BaseDataModel<List<VehiclePlaceModel.DataPlace>>() {
    data class DataPlace(
        val ProvinceId : String,
        val ProvinceName : String
    ) {
        /**
         * Aliases whose JvmName avoids a clash with getProvinceId/getProvinceName, the getters
         * already generated for the capitalized properties.
         */
        @get:JvmName("provinceIdAlias") val provinceId get() = ProvinceId
        @get:JvmName("provinceNameAlias") val provinceName get() = ProvinceName
    }
}
