package id.co.sellara.mitsubishimotors.features.getvehicle.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import kotlinx.parcelize.Parcelize

/**
 * The vehicles whose VIN the user shares, each with its owner and the members it is shared with.
 */
class ShareVinMemberModel : BaseDataModel<List<ShareVinMemberModel.Data>>() {

    data class Data(
        val id: Int,
        val vin: String?,
        val vehicle_model: String?,
        val plate_number: String?,
        val owner_id: Int?,
        val owner_name: String?,
        val members: List<MembersVin>?
    )

    @Parcelize
    data class MembersVin(
        val id: Int,
        @SerializedName(value = "user_id", alternate = ["member_id"])
        val user_id: Int?,
        val name: String?,
        val join_date_format: String?,
        val join_date: String?
    ) : Parcelable {
        /** The new-owner picker (an ArrayAdapter) shows the member's name. */
        override fun toString() = name.orEmpty()
    }
}
