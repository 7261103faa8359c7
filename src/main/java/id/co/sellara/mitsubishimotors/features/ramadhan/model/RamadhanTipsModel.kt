/*
 * Response wrapper for one tip: Data holds its content text and id, both defaulted.
 */
package id.co.sellara.mitsubishimotors.features.ramadhan.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class RamadhanTipsModel: BaseDataModel<RamadhanTipsModel.Data>() {
    data class Data(val content: String = "",
                    val id: Int = 0)
}
