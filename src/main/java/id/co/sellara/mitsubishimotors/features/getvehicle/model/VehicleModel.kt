/*
 * Describes a list of vehicle records that Gson reads from JSON, with one parcelable Data class
 * per vehicle. Data turns a record into a display label by taking the brand or model and adding
 * the first non-empty identifier among plate number, chassis and VIN. Its equals and hashCode are
 * written by hand over the same constructor fields in declaration order. Because a data class
 * keeps hand-written members, any new constructor property must also be added to both methods, or
 * equality and hashing will ignore it.
 */
package id.co.sellara.mitsubishimotors.features.getvehicle.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import id.co.sellara.mitsubishimotors.features.specialevent.model.SmartPc
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import kotlinx.parcelize.Parcelize

/**
 * Passes a list of Data as BaseDataModel's type argument and adds no members of its own.
 */
class VehicleModel : BaseDataModel<List<VehicleModel.Data>>() {
    /**
     * Parcelize builds the parcel code from the primary constructor properties, so each property
     * type, including SmartPc and the string lists, must be a type Parcelize can write.
     */
    @Parcelize
    data class Data(
        @SerializedName("id")
        val id: Int? = 0,
        @SerializedName("image")
        val image: String? = "",
        @SerializedName("booklet_url")
        val booklet_url: String? = "",
        @SerializedName("car_model")
        val car_model: String? = "",
        @SerializedName("brand_name")
        val brand_name: String? = "",
        @SerializedName("car_id")
        val car_id: Int = 0,
        @SerializedName("color")
        val color: String? = "",
        @SerializedName("color_code")
        val color_code: String? = "",
        @SerializedName("color_name")
        val color_name: String? = "",
        @SerializedName("color_id")
        val color_id: Int? = 0,
        @SerializedName("data_id")
        val data_id: Int? = 0,
        @SerializedName("is_sales_form")
        val is_sales_form: Boolean? = false,
        @SerializedName("manual_url")
        val manual_url: String? = "",
        @SerializedName("photo")
        val photo: String? = "",
        @SerializedName("plate_number")
        val plate_number: String? = "",
        @SerializedName("qrcode_id")
        val qrcode_id: Int? = 0,
        @SerializedName("sales")
        val sales: List<String>? = emptyList(),
        @SerializedName("smart_package")
        val smart_package: SmartPc? = SmartPc(),
        @SerializedName("stnk_expiry_date")
        val stnk_expiry_date: String? = "",
        @SerializedName("varian_type")
        val varian_type: String? = "",
        @SerializedName("variant_id")
        val variant_id: Int? = 0,
        @SerializedName("vehicle_chassis")
        val vehicle_chassis: String? = "",
        @SerializedName("created_at")
        val created_at: String?,
        @SerializedName("updated_at")
        val updated_at: String?,
        @SerializedName("vehicle_id")
        val vehicle_id: Int? = 0,
        @SerializedName("vehicle_year")
        val vehicle_year: String? = "",
        @SerializedName("created_at_format")
        val created_at_format: String? = "",
        @SerializedName("warranty_end_date_format")
        val warranty_end_date_format: String? = "-",
        @SerializedName("warranty_start_date_format")
        val warranty_start_date_format: String? = "",
        @SerializedName("ownership")
        val ownership: String? = "",
        @SerializedName("production_year")
        val production_year:  Int = 0,
        @SerializedName("type")
        val types: List<String>? = emptyList(),
        @SerializedName("variant_name")
        val variant_name: String? = "",
        @SerializedName("vin")
        val vin: String? = "",
    ) : Parcelable {
        // Builds a display label, not a debug dump. For example, an empty brand_name, car_model
        // "ModelA", an empty plate_number and vehicle_chassis "CH01" give "ModelA - CH01".
        override fun toString(): String {
            // A null or empty brand_name falls back to car_model without checking it, so a null
            // car_model appears as the text "null" in the label.
            val namaMobil = if (brand_name?.isNotEmpty() == true) this.brand_name else this.car_model
            // The order of checks sets the priority: plate number first, then chassis, then VIN.
            // Each is used only when it is non-null and non-empty, and when none of them is, the
            // label carries no suffix or separator.
            val platNumber = if (plate_number?.isNotEmpty() == true) " - ${plate_number}"
            else if (vehicle_chassis?.isNotEmpty() == true) " - ${vehicle_chassis}"
            else if (vin?.isNotEmpty() == true) " - ${vin}"
            else ""

            // With every identifier empty, the result is just the name, for example "ModelA".
            return "$namaMobil$platNumber"
        }

        // Two records are equal only when every constructor property matches. Timestamps such as
        // created_at and updated_at are included, so the same vehicle fetched at different times
        // can compare unequal.
        override fun equals(other: Any?): Boolean {
            // Identity short-circuit that skips the field-by-field comparison when both references
            // are the same object.
            if (this === other) return true
            // Also rejects null. Data is final, as every data class is, so no subclass instance
            // can reach the field checks.
            if (other !is Data) return false

            if (id != other.id) return false
            if (image != other.image) return false
            if (booklet_url != other.booklet_url) return false
            if (car_model != other.car_model) return false
            if (brand_name != other.brand_name) return false
            if (car_id != other.car_id) return false
            if (color != other.color) return false
            if (color_code != other.color_code) return false
            if (color_name != other.color_name) return false
            if (color_id != other.color_id) return false
            if (data_id != other.data_id) return false
            if (is_sales_form != other.is_sales_form) return false
            if (manual_url != other.manual_url) return false
            if (photo != other.photo) return false
            if (plate_number != other.plate_number) return false
            if (qrcode_id != other.qrcode_id) return false
            // List equality is element-wise and order-sensitive, so the same sales entries in a
            // different order make the records unequal.
            if (sales != other.sales) return false
            if (smart_package != other.smart_package) return false
            if (stnk_expiry_date != other.stnk_expiry_date) return false
            if (varian_type != other.varian_type) return false
            if (variant_id != other.variant_id) return false
            if (vehicle_chassis != other.vehicle_chassis) return false
            if (created_at != other.created_at) return false
            if (updated_at != other.updated_at) return false
            if (vehicle_id != other.vehicle_id) return false
            if (vehicle_year != other.vehicle_year) return false
            if (created_at_format != other.created_at_format) return false
            if (warranty_end_date_format != other.warranty_end_date_format) return false
            if (warranty_start_date_format != other.warranty_start_date_format) return false
            if (ownership != other.ownership) return false
            if (production_year != other.production_year) return false
            if (types != other.types) return false
            if (variant_name != other.variant_name) return false
            if (vin != other.vin) return false

            // Reached only after every field check has passed.
            return true
        }

        // Hashes the same properties that equals compares, so equal records always get equal
        // hashes. A null property counts as 0, and each step multiplies by 31 with ordinary Int
        // overflow wrap-around.
        override fun hashCode(): Int {
            // The seed is id's value, since an Int's hash is the number itself; a null id gives 0.
            // For example, id 5 gives 5, and the next line makes it 155 plus image's hash.
            var result = id?.hashCode() ?: 0
            result = 31 * result + (image?.hashCode() ?: 0)
            result = 31 * result + (booklet_url?.hashCode() ?: 0)
            result = 31 * result + (car_model?.hashCode() ?: 0)
            result = 31 * result + (brand_name?.hashCode() ?: 0)
            // car_id is a non-null Int, so its value is added directly with no null fallback;
            // production_year below works the same way.
            result = 31 * result + car_id
            result = 31 * result + (color?.hashCode() ?: 0)
            result = 31 * result + (color_code?.hashCode() ?: 0)
            result = 31 * result + (color_name?.hashCode() ?: 0)
            result = 31 * result + (color_id?.hashCode() ?: 0)
            result = 31 * result + (data_id?.hashCode() ?: 0)
            result = 31 * result + (is_sales_form?.hashCode() ?: 0)
            result = 31 * result + (manual_url?.hashCode() ?: 0)
            result = 31 * result + (photo?.hashCode() ?: 0)
            result = 31 * result + (plate_number?.hashCode() ?: 0)
            result = 31 * result + (qrcode_id?.hashCode() ?: 0)
            result = 31 * result + (sales?.hashCode() ?: 0)
            result = 31 * result + (smart_package?.hashCode() ?: 0)
            result = 31 * result + (stnk_expiry_date?.hashCode() ?: 0)
            result = 31 * result + (varian_type?.hashCode() ?: 0)
            result = 31 * result + (variant_id?.hashCode() ?: 0)
            result = 31 * result + (vehicle_chassis?.hashCode() ?: 0)
            result = 31 * result + (created_at?.hashCode() ?: 0)
            result = 31 * result + (updated_at?.hashCode() ?: 0)
            result = 31 * result + (vehicle_id?.hashCode() ?: 0)
            result = 31 * result + (vehicle_year?.hashCode() ?: 0)
            result = 31 * result + (created_at_format?.hashCode() ?: 0)
            result = 31 * result + (warranty_end_date_format?.hashCode() ?: 0)
            result = 31 * result + (warranty_start_date_format?.hashCode() ?: 0)
            result = 31 * result + (ownership?.hashCode() ?: 0)
            result = 31 * result + production_year
            result = 31 * result + (types?.hashCode() ?: 0)
            result = 31 * result + (variant_name?.hashCode() ?: 0)
            result = 31 * result + (vin?.hashCode() ?: 0)
            // Overflow during accumulation only wraps the value, which does not affect hash
            // consistency.
            return result
        }
    }
}
