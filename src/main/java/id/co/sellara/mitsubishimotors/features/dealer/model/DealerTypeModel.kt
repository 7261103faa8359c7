/*
 * Gives BaseDataModel a list of Data entries, each holding a title and a type string that default
 * to empty.
 */
package id.co.sellara.mitsubishimotors.features.dealer.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class DealerTypeModel : BaseDataModel<List<DealerTypeModel.Data>>() {
    data class Data(
            val title: String = "",
            val type: String = ""
    )
}
