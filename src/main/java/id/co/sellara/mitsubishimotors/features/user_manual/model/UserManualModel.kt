/*
 * Wraps a list of user manual entries in BaseDataModel, with each Data entry made Parcelable.
 */
package id.co.sellara.mitsubishimotors.features.user_manual.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class UserManualModel : BaseDataModel<List<UserManualModel.Data>>() {
    @Parcelize
    data class Data(
        val id: Int,
        val year: Int,
        val model: String,
        val file_url: String?,
        val date_modified: String,
        val code: String?,
        val title: String?,
        val variant: String?,
        val file_type: String?,
        val uuid: String?,
        val status: Int?
    ) : Parcelable
}
