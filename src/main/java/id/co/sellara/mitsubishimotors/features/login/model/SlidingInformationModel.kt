/*
 * Response model whose BaseDataModel payload is a list of Data entries, each Parcelable so it can
 * travel in Android Bundles or Intents.
 */
package id.co.sellara.mitsubishimotors.features.login.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

import kotlinx.parcelize.Parcelize

/**
 * The type argument fixes BaseDataModel's payload as a list of the nested Data class.
 */
class SlidingInformationModel: BaseDataModel<List<SlidingInformationModel.Data>>() {
    /**
     * Parcelize generates the parceling code from the constructor properties, and each
     * SerializedName key maps a JSON field name, such as Id or created_at, onto its property for
     * Gson.
     */
    @Parcelize
    data class Data(
            @SerializedName("Id")
            val id: Int,
            @SerializedName("Page")
            val page: Int,
            @SerializedName("Title")
            val title: String,
            @SerializedName("Text")
            val text: String,
            @SerializedName("Photo")
            val photo: String,
            @SerializedName("Type")
            val type: String,
            @SerializedName("Disable")
            val disable: Int,
            @SerializedName("created_at")
            val createdAt: String,
            @SerializedName("updated_at")
            val updateAt: String
    ): Parcelable
}
