/*
 * Typed response whose payload is a list of single-year DataYear entries.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class TradeYearModel : BaseDataModel<List<TradeYearModel.DataYear>>() {
    data class DataYear(
        val year : Int
    )
}
