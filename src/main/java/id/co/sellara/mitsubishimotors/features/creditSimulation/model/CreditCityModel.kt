/*
 * Specialises BaseDataModel with a single province entry that carries its id, its name and an
 * optional list of cities.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class CreditCityModel : BaseDataModel<CreditCityModel.CityPlace>(){
    data class CityPlace(
        val ProvinceId : Int,
        val ProvinceName : String,
        val Cities : List<Citys>? = null
    ){
        /**
         * Gives Cities a lower-case alias, which is null when no cities were sent. JvmName avoids
         * a clash between the two getCities getters.
         */
        @get:JvmName("citiesAlias") val cities get() = Cities

    }

    data class Citys(
        val id : Int,
        val name : String
    ){

    }
}
