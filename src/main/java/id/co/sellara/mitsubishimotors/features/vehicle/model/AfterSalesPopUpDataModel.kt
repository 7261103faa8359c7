/*
 * Carries a pop-up's title, description, image string and two integer ids between Android
 * components as a Parcelable. writeToParcel writes the fields in a fixed order, and the private
 * Parcel constructor, reached through CREATOR, reads them back in that same order. Changing one
 * sequence without the other shifts every later value.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

import android.os.Parcel
import android.os.Parcelable

data class AfterSalesPopUpDataModel (
    val title: String,
    val description: String,
    val image: String,
    val car_id: Int,
    val user_vehicle_id: Int
) : Parcelable{
    companion object CREATOR : Parcelable.Creator<AfterSalesPopUpDataModel> {
        override fun createFromParcel(parcel: Parcel): AfterSalesPopUpDataModel {
            return AfterSalesPopUpDataModel(parcel)
        }

        override fun newArray(size: Int): Array<AfterSalesPopUpDataModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The !! asserts throw if a string slot holds null. writeToParcel only writes the non-null
     * properties, so its own output always reads back.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt()
    )







    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(description)
        out.writeString(image)
        out.writeInt(car_id)
        out.writeInt(user_vehicle_id)
    }

    override fun describeContents(): Int {
        return 0
    }



}
