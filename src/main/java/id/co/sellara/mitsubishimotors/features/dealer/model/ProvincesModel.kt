/*
 * Response wrapper whose data is a list of provinces, each holding its cities; both nested types
 * print as their name.
 */
package id.co.sellara.mitsubishimotors.features.dealer.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class ProvincesModel: BaseDataModel<List<ProvincesModel.Data>>() {
    data class Data(
            val cities: List<City> = emptyList(),
            val id: Int? = 0,
            val name: String = ""
    ) {
        /**
         * Returning only name means any string rendering of a province shows just its label.
         */
        override fun toString(): String {
            return name
        }
    }

    data class City(
            val id: Int? = 0,
            val name: String = ""
    ) {
        override fun toString(): String {
            return name
        }
    }
}
