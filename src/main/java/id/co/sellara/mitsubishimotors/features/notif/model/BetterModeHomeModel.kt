/*
 * Describes a post with optional title, content and owner data, and moves it between Android
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel must handle fields in the
 * same order: two strings, flagged fields, flagged owner, then uri.
 */
package id.co.sellara.mitsubishimotors.features.notif.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BetterModeHomeModel (
    @SerializedName("shortContent")
    val shortContent: String?,
    @SerializedName("createdAt")
    val createdAt: String?,
    @SerializedName("fields")
    val fields: FieldsBetterMode?,
    @SerializedName("owner")
    val owner: OwnerModel?,
    @SerializedName("uri")
    val uri: String?
): Parcelable {

    /**
     * Parcels carry no field names, so changing this order, or adding a field, means changing
     * createFromParcel in the same way.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(shortContent)
            writeString(createdAt)
            // A leading 1/0 flag marks whether the nested object follows
            fields?.let {
                writeInt(1)
                it.writeToParcel(this, flags)
            } ?: writeInt(0)
            owner?.let {
                writeInt(1)
                it.writeToParcel(this, flags)
            } ?: writeInt(0)
            writeString(uri)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<BetterModeHomeModel> {
        /**
         * Each flag is read before its object, so a written 0 yields null and the reader skips
         * nothing.
         */
        override fun createFromParcel(parcel: Parcel): BetterModeHomeModel {
            return BetterModeHomeModel(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) FieldsBetterMode.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) OwnerModel.createFromParcel(parcel) else null,
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<BetterModeHomeModel?> {
            return arrayOfNulls(size)
        }
    }
}
