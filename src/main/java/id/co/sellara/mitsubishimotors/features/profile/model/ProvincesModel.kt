/*
 * Response of getProvinces, whose payload is a list of provinces with their cities; defaults fill
 * in any missing fields.
 */
package id.co.sellara.mitsubishimotors.features.profile.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class ProvincesModel(
) : BaseDataModel<List<ProvincesModel.Data>>() {

    data class Data(
            val cities: List<City> = emptyList(),
            val id: Int = 0,
            val name: String = ""
    )

    data class City(
            val id: Int = 0,
            val name: String? = ""
    )
}
