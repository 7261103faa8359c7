/*
 * Describes the vehicle filter options as a BaseDataModel holding Data, whose car, production-year
 * and warranty lists are each nullable; each car nests its own colour list.
 */
package id.co.sellara.mitsubishimotors.features.getvehicle.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class FilterModel: BaseDataModel<FilterModel.Data>() {
    data class Data(
        val cars: List<ListCars>?,
        val production_year: List<ListProductYear>?,
        val waranty: List<ListWarranty>?,
    )

    data class ListCars(
        val id: Int?,
        val name: String,
        val colors: List<ListColors>?
    ) {
        /**
         * Each record's toString returns only its label, so text rendering shows the name rather
         * than the data-class dump.
         */
        override fun toString(): String = name
    }

    data class ListColors(
        val id: Int?,
        val name: String
    ) {
        override fun toString(): String = name
    }

    data class ListProductYear(
        val name: Int?,
    ) {
        /**
         * A null year renders as the text "null".
         */
        override fun toString(): String = name.toString()
    }

    data class ListWarranty(
        val id: Int?,
        val name: String,
    ) {
        override fun toString(): String = name
    }
}
