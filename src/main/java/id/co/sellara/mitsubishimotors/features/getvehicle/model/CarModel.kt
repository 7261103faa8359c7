/*
 * Models the car catalogue response as a BaseDataModel whose payload is a list of Data entries,
 * each carrying nested Colors and Varian lists. All three nested classes are Parcelable through
 * @Parcelize, so they can be written into a Parcel or Bundle. Each one overrides toString to
 * return its display name, falling back to "Unknown" when that name is null.
 */
package id.co.sellara.mitsubishimotors.features.getvehicle.model

import android.os.Parcelable
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import kotlinx.parcelize.Parcelize

/**
 * Data is a plain class, so its equals compares references, unlike the data classes Colors and
 * Varian, which compare field values.
 */
class CarModel : BaseDataModel<List<CarModel.Data>>() {
    @Parcelize
    class Data(
        val brand_name: String? = "",
        val car_id: Int = 0,
        val colors: List<Colors>? = listOf(),
        val description: String? = "",
        val photo: String? = "",
        val special_promo: Boolean? = false,
        val varian: List<Varian>? = listOf(),
        val version: String? = "",
        val dealer_test_drive: String? = "",
        val can_test_drive: Boolean? = false,
        val disclaimer: String? = ""
    ) : Parcelable {
        /**
         * Returns "Unknown" only when brand_name is null; an empty name is returned unchanged.
         */
        override fun toString(): String = brand_name ?: "Unknown"
    }

    @Parcelize
    data class Colors(
        val code: String? = "",
        val id: Int? = 0,
        val photo: String? = "",
        val title: String? = ""
    ):Parcelable{
        override fun toString(): String = title ?: "Unknown"

    }

    @Parcelize
    data class Varian(
        val varian_desc: String? = "",
        val varian_id: Int = 0,
        val varian_name: String? = ""
    ) : Parcelable {
        override fun toString(): String = varian_name ?: "Unknown"
    }
}
