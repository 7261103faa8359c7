/*
 * Holds a post's title, preview image id and content, and parcels them as three strings in that
 * order. No presence flags are needed, because writeString and readString carry null strings
 * themselves.
 */
package id.co.sellara.mitsubishimotors.features.notif.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FieldsBetterMode(
    @SerializedName("title")
    val title: String?,
    @SerializedName("previewImageId")
    val previewImageId: String?,
    @SerializedName("content")
    val content: String?
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // Must stay in the same order as the three readString calls in createFromParcel.
            writeString(title)
            writeString(previewImageId)
            writeString(content)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FieldsBetterMode> {
        override fun createFromParcel(parcel: Parcel): FieldsBetterMode {
            // The arguments are read by position, so they match title, previewImageId and content
            // only while the write order is unchanged.
            return FieldsBetterMode(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<FieldsBetterMode?> {
            return arrayOfNulls(size)
        }
    }
}
