/*
 * Carries the realtime booking disclaimer text as the payload of a BaseDataModel response.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class RealtimeBookingDisclaimerModel : BaseDataModel<RealtimeBookingDisclaimerModel.Data>() {
    data class Data(
        val disclaimer: String? = ""
    )
}
