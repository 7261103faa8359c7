/*
 * Response type whose payload is a list of colors, each one held as a single string.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class TradeColorModel : BaseDataModel<List<TradeColorModel.DataColor>>() {
    data class DataColor(
        val color: String
    )
}
