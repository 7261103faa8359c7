/*
 * Typed response carrying a list of variants, each pairing an integer id with a name.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class VariantMRPModel : BaseDataModel<List<VariantMRPModel.DataVariant>>() {
    data class DataVariant(
        val id : Int,
        val name : String
    )
}
