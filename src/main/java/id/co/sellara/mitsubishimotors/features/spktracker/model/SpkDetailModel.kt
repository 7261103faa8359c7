/*
 * Carries one tracked car item (images, name, variant, optional color, quantity, status fields and
 * a nested TrackingStatusX) and flattens it into an Android Parcel and back. writeToParcel writes
 * fields in declaration order, and the Parcel constructor must read them in that same order, so
 * the two must always change together. The CREATOR companion is what Android uses to rebuild
 * instances.
 */
package id.co.sellara.mitsubishimotors.features.spktracker.model

import android.os.Parcel
import android.os.Parcelable

data class SpkDetailModel(
    val car_image: String,
    val car_name: String,
    val car_variant: String,
    val car_color: String?,
    val id: Int,
    val quantity: Int,
    val material_description: String,
    val track_status: Int,
    val track_status_description: String,
    val tracking_status: TrackingStatusX,
    val car_thumbnail: String
) : Parcelable {
    /**
     * Only car_color may be null; each !! throws if the parcel held null for any other String
     * field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        TrackingStatusX.CREATOR.createFromParcel(parcel),
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(car_image)
        parcel.writeString(car_name)
        parcel.writeString(car_variant)
        parcel.writeString(car_color)
        parcel.writeInt(id)
        parcel.writeInt(quantity)
        parcel.writeString(material_description)
        parcel.writeInt(track_status)
        parcel.writeString(track_status_description)
        // The nested object is written inline with no null marker, which is why the constructor
        // reads it through TrackingStatusX.CREATOR directly.
        tracking_status.writeToParcel(parcel, flags)
        parcel.writeString(car_thumbnail)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SpkDetailModel> {
        override fun createFromParcel(parcel: Parcel): SpkDetailModel {
            return SpkDetailModel(parcel)
        }

        override fun newArray(size: Int): Array<SpkDetailModel?> {
            return arrayOfNulls(size)
        }
    }
}
