/*
 * Holds the car detail response as a tree of Parcelable data classes, with Data at the root and
 * lists of accessories, colors, gallery items, highlights, prices, variants and specifications
 * beneath it. Specifications nest three deep, from a parameter to per-variant details to label,
 * unit and value entries. @Parcelize generates the Parcelable code, so a whole Data tree can go
 * into a Bundle or Intent in one piece.
 */
package id.co.sellara.mitsubishimotors.features.getvehicle.model

import android.os.Parcelable
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import kotlinx.parcelize.Parcelize

/**
 * Passes Data as BaseDataModel's type argument, so the response payload is typed as this nested
 * Data.
 */
class CarDetailModel : BaseDataModel<CarDetailModel.Data>() {

    /**
     * Every field except warranty_reminder_pop_up has a default, so that one must always be
     * passed, even as null. Only vehicle_id, vehicle_chassis and the warranty pop-up are nullable.
     * Other fields fall back to an empty string, an empty list, zero or false.
     */
    @Parcelize
    data class Data(
        val accessories: List<Accessory> = emptyList(),
        val brand_name: String = "",
        val vehicle_id: Int? = null,
        val can_test_drive: Boolean = false,
        val car_id: Int = 0,
        val colors: List<Color> = emptyList(),
        val dealer_test_drive: String = "",
        val description: String = "",
        val gallery: List<Gallery> = emptyList(),
        val highlights: List<Highlight> = emptyList(),
        val highlights_info: List<HighlightsInfo> = emptyList(),
        val photo: String = "",
        val photos: List<String> = emptyList(),
        val pricelist: List<Pricelist> = emptyList(),
        val special_promo: Boolean = false,
        val spesifications: List<Spesification> = emptyList(),
        val varian: List<Varian> = emptyList(),
        val version: String = "",
        val vehicle_chassis: String? = "",
        val warranty_reminder_pop_up: WarrantyModel.DataWarranty?,
    ) : Parcelable

    @Parcelize
    data class DataWarrantyDetail(
        val id: Int = 0,
        val image: String? = "",
        val message: String? = "",
    ) : Parcelable

    @Parcelize
    data class Accessory(
        val description: String = "",
        val id: Int = 0,
        val part_number: String = "",
        val photo: String = "",
        val price: Int = 0,
        val title: String = "",
    ) : Parcelable

    @Parcelize
    data class Color(
        val code: String = "",
        val id: Int = 0,
        val photo: String = "",
        val title: String = "",
    ) : Parcelable

    @Parcelize
    data class Highlight(
        val desc: String = "",
        val photo: String = "",
        val title: String = "",
    ) : Parcelable

    @Parcelize
    data class Type(
        val id: Int = 0,
        val name: String = "",
    ) : Parcelable

    @Parcelize
    data class HighlightsInfo(
        val desc: String = "",
        val photo: String = "",
        val title: String = "",
    ) : Parcelable

    /**
     * Price is an Int, and variant is a free-text label, not a link to Varian.varian_id.
     */
    @Parcelize
    data class Pricelist(
        val description: String = "",
        val id: Int = 0,
        val price: Int = 0,
        val title: String = "",
        val variant: String = "",
    ) : Parcelable

    @Parcelize
    data class Varian(
        val varian_desc: String = "",
        val varian_id: Int = 0,
        val varian_name: String = "",
    ) : Parcelable

    @Parcelize
    data class Gallery(
        val id: Int = 0,
        val photo: String = "",
        val type: String = "",
    ) : Parcelable

    /**
     * Each parameter holds one Detail per variant, so one spec row can be laid out across the
     * variants.
     */
    @Parcelize
    data class Spesification(
        val detail: List<Detail> = emptyList(),
        val parameter: String = "",
    ) : Parcelable

    @Parcelize
    data class Detail(
        val specs: List<Spec> = emptyList(),
        val variant: String = "",
    ) : Parcelable

    /**
     * Keeps value as text with its unit held apart, so numeric and non-numeric specs share one
     * shape.
     */
    @Parcelize
    data class Spec(
        val label: String = "",
        val unit: String = "",
        val value: String = "",
    ) : Parcelable

}
