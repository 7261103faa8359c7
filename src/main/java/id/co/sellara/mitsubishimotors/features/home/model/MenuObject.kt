package id.co.sellara.mitsubishimotors.features.home.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One entry of the home menu (GET menu). type_link is the deep link or page the entry opens;
 * validation names what the user needs first ("login", "complete-profile"). isMoreMenu marks the
 * local "MORE" tile and isNewMenu the entries shown with the new badge; neither comes from the
 * server.
 */
data class MenuObject(
    var id: Int,
    var category_id: Int,
    var sort: Int,
    var image: String?,
    var name: String?,
    var code: String?,
    var type: String?,
    var type_link: String?,
    var validation: String?,
    var status: Int,
    var isMoreMenu: Boolean = false,
    var isNewMenu: Boolean = false
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(category_id)
        dest.writeInt(sort)
        dest.writeString(image)
        dest.writeString(name)
        dest.writeString(code)
        dest.writeString(type)
        dest.writeString(type_link)
        dest.writeString(validation)
        dest.writeInt(status)
        dest.writeInt(if (isMoreMenu) 1 else 0)
        dest.writeInt(if (isNewMenu) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MenuObject> {
        override fun createFromParcel(parcel: Parcel): MenuObject = MenuObject(
            parcel.readInt(), parcel.readInt(), parcel.readInt(),
            parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readInt(), parcel.readInt() != 0, parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<MenuObject?> = arrayOfNulls(size)
    }
}
