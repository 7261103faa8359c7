/*
 * Typed response carrying a list of colors, each an integer id with a title.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class VehicleColorModel : BaseDataModel<List<VehicleColorModel.ColorData>>() {
    data class ColorData(
        val id : Int,
        val title : String
    )
}
