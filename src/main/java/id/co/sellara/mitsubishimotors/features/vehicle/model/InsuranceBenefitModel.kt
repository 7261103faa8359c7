/*
 * Models an insurance-benefit response as nested Parcelable data. Data holds validity dates, an
 * active status and a list of BenefitModel; each BenefitModel holds TypesBenefit entries, and each
 * of those holds DetailsTypeBenefit name/value pairs. Each level writes its strings, then a list
 * count, then calls each child's writeToParcel. Its CREATOR reads in the same order and rebuilds
 * the children through the child CREATOR, so writer and reader must change together.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

import android.os.Parcel
import android.os.Parcelable
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

/**
 * Declares no members of its own beyond the nested types; it only binds BaseDataModel's type
 * parameter to Data.
 */
class InsuranceBenefitModel : BaseDataModel<InsuranceBenefitModel.Data>() {

    data class Data(
            val start_date: String?,
            val end_date: String?,
            val active_status: Int?,
            val benefit: List<BenefitModel>?
    ) : Parcelable {
        /**
         * Returning 0 declares that the written contents carry no file descriptors.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(start_date)
            out.writeString(end_date)
            // Nullable values are preceded by a 0/1 presence marker
            if (active_status == null) out.writeInt(0)
            else {
                out.writeInt(1)
                out.writeInt(active_status)
            }
            // Because benefit is nullable, null writes a lone 0. An empty list writes 1 and then a
            // count of 0, so the reader can tell the two apart.
            if (benefit == null) out.writeInt(0)
            else {
                out.writeInt(1)
                out.writeInt(benefit.size)
                // Children are written inline into the same parcel rather than as separate
                // Parcelables, so no class name is recorded and the reader must already know each
                // child's type.
                benefit.forEach { it.writeToParcel(out, flags) }
            }
        }


        companion object CREATOR : Parcelable.Creator<Data> {
            /**
             * Reads follow the write order exactly. For example, active_status 5 is written as 1
             * then 5: the reader sees the non-zero marker and takes the next int. A marker of 0
             * yields null without consuming another int.
             */
            override fun createFromParcel(parcel: Parcel): Data =
                    Data(
                            start_date = parcel.readString(),
                            end_date = parcel.readString(),
                            active_status = if (parcel.readInt() == 0) null else parcel.readInt(),
                            benefit = if (parcel.readInt() == 0) null else with(parcel.readInt()) {
                                // this@with is the count read just before. repeat calls the
                                // BenefitModel creator that many times, and each call consumes one
                                // benefit's data from the shared parcel position.
                                arrayListOf<BenefitModel>().apply {
                                    repeat(this@with){
                                        add(BenefitModel.createFromParcel(parcel))
                                    }
                                }
                            }
                    )


            override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)

        }
    }
    data class BenefitModel(
            val name: String?,
            val term_condition: String?,
            val types : List<TypesBenefit>
    ) : Parcelable{
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(name)
            out.writeString(term_condition)
            // types is non-null, so only a count is written, with no presence marker. An empty
            // list writes 0 and reads back as an empty list.
            out.writeInt(types.size)
            types.forEach { it.writeToParcel(out, flags) }
        }

        companion object CREATOR : Parcelable.Creator<BenefitModel> {
            override fun createFromParcel(parcel: Parcel): BenefitModel = BenefitModel(
                    name = parcel.readString(),
                    term_condition = parcel.readString(),
                    types = List(parcel.readInt()){
                        TypesBenefit.createFromParcel(parcel)
                    }
            )

            override fun newArray(size: Int): Array<BenefitModel?> = arrayOfNulls(size)

        }

    }

    data class TypesBenefit(
            val name : String?,
            val term_condition : String?,
            val details : List<DetailsTypeBenefit>
    ) : Parcelable{
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(name)
            out.writeString(term_condition)
            // Same count-then-children layout as BenefitModel. The count must precede the details
            // because the reader sizes the list from it before reading any detail.
            out.writeInt(details.size)
            details.forEach { it.writeToParcel(out, flags) }
        }

        companion object CREATOR : Parcelable.Creator<TypesBenefit> {
            override fun createFromParcel(parcel: Parcel): TypesBenefit = TypesBenefit(
                    name = parcel.readString(),
                    term_condition = parcel.readString(),
                    details = List(parcel.readInt()){
                        DetailsTypeBenefit.createFromParcel(parcel)
                    }
            )

            override fun newArray(size: Int): Array<TypesBenefit?> = arrayOfNulls(size)

        }
    }

    /**
     * Leaf of the tree, with two nullable strings and no nested lists.
     */
    data class DetailsTypeBenefit(
            val name : String?,
            val values : String?
    ) : Parcelable{
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(name)
            out.writeString(values)
        }

        companion object CREATOR : Parcelable.Creator<DetailsTypeBenefit> {
            override fun createFromParcel(parcel: Parcel): DetailsTypeBenefit = DetailsTypeBenefit(
                    name = parcel.readString(),
                    values = parcel.readString()
            )

            override fun newArray(size: Int): Array<DetailsTypeBenefit?> = arrayOfNulls(size)

        }

    }
}
