/*
 * Response wrapper listing advisors; each is parcelable for passing through a Bundle or Intent.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

import android.os.Parcelable
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import kotlinx.parcelize.Parcelize

class ServiceTypeAdvisorResultModel: BaseDataModel<List<ServiceTypeAdvisorResultModel.Data>>() {
    @Parcelize
    data class Data(
        val id: Int? = 0,
        val dealer_code: String?= "",
        val registration_number: String?= "",
        val name: String?= "",
        var isSelected : Boolean = false
    ): Parcelable
}
