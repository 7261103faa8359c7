/*
 * Maps one post from JSON through its SerializedName keys and makes it Parcelable, including the
 * nested fields and owner models. Strings are written in place. Each nested model is preceded by
 * an int, 0 for null or 1 for present, which tells the reader whether to call that model's
 * CREATOR.
 */
package id.co.sellara.mitsubishimotors.features.home.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BetterModeHomeModel (

    @SerializedName("shortContent") val shortContent: String?,
    @SerializedName("createdAt") val createdAt: String?,
    @SerializedName("fields") val fields: FieldsBetterMode?,
    @SerializedName("owner") val owner: OwnerModel?,
    @SerializedName("uri") val uri: String?
):Parcelable {
    /**
     * Reads must follow the write order exactly: shortContent, createdAt, fields, owner, uri; any
     * mismatch shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        // a leading int flag tells whether the nested model follows
        if (parcel.readInt() == 0) null else FieldsBetterMode.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() != 0) OwnerModel.CREATOR.createFromParcel(parcel) else null,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(shortContent)
        parcel.writeString(createdAt)
        // fields and owner may be null, so only the 0 flag is written for them; for example, a
        // null owner writes 0 and then goes straight to uri.
        if (fields == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            fields.writeToParcel(parcel, flags)
        }
        if (owner == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            owner.writeToParcel(parcel, flags)
        }
        parcel.writeString(uri)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BetterModeHomeModel> {
        override fun createFromParcel(parcel: Parcel): BetterModeHomeModel {
            return BetterModeHomeModel(parcel)
        }

        override fun newArray(size: Int): Array<BetterModeHomeModel?> {
            return arrayOfNulls(size)
        }
    }

}
