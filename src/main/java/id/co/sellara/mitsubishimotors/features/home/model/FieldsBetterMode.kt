/*
 * Carries a title, a preview image id and content, with Gson @SerializedName keys matching the
 * JSON field names. It copies the three strings into and out of a Parcel.
 */
package id.co.sellara.mitsubishimotors.features.home.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FieldsBetterMode(
    @SerializedName("title")val title:String?,
    @SerializedName("previewImageId")val previewImageId:String?,
    @SerializedName("content")val content:String?
):Parcelable{
        private constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

        /**
         * Strings go out in title, previewImageId, content order, the same order the private
         * constructor reads them back. Null values are written and read back as nulls.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(title)
            dest.writeString(previewImageId)
            dest.writeString(content)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<FieldsBetterMode> {
            override fun createFromParcel(parcel: Parcel): FieldsBetterMode {
                return FieldsBetterMode(parcel)
            }

            override fun newArray(size: Int): Array<FieldsBetterMode?>{
                return arrayOfNulls(size)
            }
        }


    }
