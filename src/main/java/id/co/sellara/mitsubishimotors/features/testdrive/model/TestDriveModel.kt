/*
 * Types BaseDataModel with a nullable list of nullable Data records. Each record holds the dealer,
 * customer, vehicle, date and status details of one test drive.
 */
package id.co.sellara.mitsubishimotors.features.testdrive.model

import android.os.Parcelable

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import kotlinx.parcelize.Parcelize

/**
 * Both the list and each element may be null, so callers must handle nulls before reading fields.
 */
class TestDriveModel : BaseDataModel<List<TestDriveModel.Data?>?>() {
    /**
     * Parcelize generates the Parcelable code, so a record can travel in Bundles or Intent extras.
     */
    @Parcelize
    data class Data(
        val brand_name: String? = "",
        val date: String? = "",
        val dealer_address: String? = "",
        val dealer_code: String? = "",
        val dealer_id: Int? = 0,
        val dealer_name: String? = "",
        val dealer_nickname: String? = "",
        val is_new_rating: Boolean? = false,
        val photo: String? = "",
        val status: String? = "",
        val testdrive_id: Int? = 0,
        val time: String? = "",
        val user_address: String? = "",
        val user_email: String? = "",
        val user_name: String? = "",
        val user_phone: String? = "",
        val vehicle_id: Int? = 0
    ) : Parcelable
}
