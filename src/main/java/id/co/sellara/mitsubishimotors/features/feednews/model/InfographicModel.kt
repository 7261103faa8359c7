/*
 * Parameterizes BaseDataModel with a list of infographic entries and makes each entry Parcelable.
 * writeToParcel flattens an entry into a Parcel in a fixed field order, and CREATOR rebuilds it by
 * reading that same order.
 */
package id.co.sellara.mitsubishimotors.features.feednews.model

import android.os.Parcel
import android.os.Parcelable
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class InfographicModel : BaseDataModel<List<InfographicModel.Data>>() {

    data class Data(
            val id: Int,
            val title: String,
            val text: String,
            val pdf: String,
            val image: String,
            val status: Int,
            val likeStatus: Int
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes the fields in declaration order. createFromParcel reads them positionally, so
         * adding or reordering a field means changing both methods together.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(id)
            out.writeString(title)
            out.writeString(text)
            out.writeString(pdf)
            out.writeString(image)
            out.writeInt(status)
            out.writeInt(likeStatus)
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                // Every string field is non-null, so a parcel written by writeToParcel never
                // returns null here. The !! only fails if the read order falls out of step with
                // the write order.
                return Data(parcel.readInt(), parcel.readString()!!,
                        parcel.readString()!!, parcel.readString()!!,
                        parcel.readString()!!, parcel.readInt(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

}
