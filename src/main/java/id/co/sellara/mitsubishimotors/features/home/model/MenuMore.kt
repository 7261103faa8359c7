/*
 * Describes one menu category by id, code and name plus its MenuObject items. It writes itself to
 * a Parcel in a layout that MenuModel embeds inside its own more list.
 */
package id.co.sellara.mitsubishimotors.features.home.model

import android.os.Parcel
import android.os.Parcelable

data class MenuMore(var category_id:Int,var category_code:String,var category_name:String, var menu:ArrayList<MenuObject>):Parcelable{
    /**
     * Because of the !!, reading throws an exception if the parcel holds a null string in the code
     * or name slot.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        arrayListOf<MenuObject>().apply { repeat(parcel.readInt()) { add(MenuObject.createFromParcel(parcel)) } }
        )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(category_id)
        dest.writeString(category_code)
        dest.writeString(category_name)
        dest.writeInt(menu.size)
        menu.forEach {
            it.writeToParcel(dest,flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MenuMore> {
        override fun createFromParcel(parcel: Parcel): MenuMore {
            return MenuMore(parcel)
        }

        override fun newArray(size: Int): Array<MenuMore?> {
            return arrayOfNulls(size)
        }
    }

}
