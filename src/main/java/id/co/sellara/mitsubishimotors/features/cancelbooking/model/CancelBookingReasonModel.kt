/*
 * Response for the reason list, whose data is a list of id and title entries.
 */
package id.co.sellara.mitsubishimotors.features.cancelbooking.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class CancelBookingReasonModel: BaseDataModel<List<CancelBookingReasonModel.Data>>() {

    data class Data(
        val id: Int? = 0,
        val title: String? = ""
    )
}
