/*
 * Groups three menu lists (default, new and more) and flattens them into a Parcel by handing each
 * item to its own writeToParcel. MenuMore items carry their own nested MenuObject lists, so one
 * MenuModel write covers the whole tree.
 */
package id.co.sellara.mitsubishimotors.features.home.model

import android.os.Parcel
import android.os.Parcelable

data class MenuModel(var default:ArrayList<MenuObject>,var new:ArrayList<MenuObject>,var more:ArrayList<MenuMore>):Parcelable{
    // Each list is read as a size followed by that many items
    private constructor(parcel: Parcel):this(
        arrayListOf<MenuObject>().apply { repeat(parcel.readInt()) { add(MenuObject.createFromParcel(parcel)) }},
        arrayListOf<MenuObject>().apply { repeat(parcel.readInt()) { add(MenuObject.createFromParcel(parcel)) }},
        arrayListOf<MenuMore>().apply { repeat(parcel.readInt()) { add(MenuMore.createFromParcel(parcel)) }})

    /**
     * Lists go out in default, new, more order, each preceded by its size. An empty list writes
     * only a 0, so the reader adds nothing for it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(default.size)
        default.forEach {
            it.writeToParcel(dest,flags)
        }


        dest.writeInt(new.size)
        new.forEach {
            it.writeToParcel(dest,flags)
        }

        dest.writeInt(more.size)
        more.forEach {
            it.writeToParcel(dest,flags)
        }



    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MenuModel> {
        override fun createFromParcel(parcel: Parcel): MenuModel {
            return MenuModel(parcel)
        }

        override fun newArray(size: Int): Array<MenuModel?> {
            return arrayOfNulls(size)
        }
    }

}
