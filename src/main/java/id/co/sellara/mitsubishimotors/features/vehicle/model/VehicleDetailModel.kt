/*
 * Holds a vehicle detail payload as a BaseDataModel whose data is a Data record, and makes Data
 * and its nested Sales, WarrantyModel and DataShareVin records Parcelable so they can be written
 * to and restored from an Android Parcel. Each type writes its fields in a fixed order in
 * writeToParcel and reads them back in exactly that order in its Parcel constructor, which its
 * CREATOR calls. Nullable Ints, Booleans, lists and nested records carry a leading presence flag,
 * while Strings rely on writeString's own null handling. Data hands its nested records to their
 * own writeToParcel and CREATOR, so all these formats must stay in step.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

import android.os.Parcel
import android.os.Parcelable
import id.co.sellara.mitsubishimotors.features.getvehicle.model.ShareVinMemberModel
import id.co.sellara.mitsubishimotors.features.specialevent.model.SmartPc
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

/**
 * Wrapper with no properties of its own; it only fixes the data type of BaseDataModel to Data.
 */
class VehicleDetailModel(
) : BaseDataModel<VehicleDetailModel.Data>() {

    /**
     * Vehicle record with nullable fields. Kotlin callers get empty-string, zero, false,
     * empty-list or new SmartPc defaults, while production_year, vinNumber and warranty have no
     * default and must be passed. vinNumber is the only var, so it can change after construction.
     */
    data class Data(
        val booklet_url: String? = "",
        val brand_name: String? = "",
        val car_model: String? = "",
        val variant_name: String? = "",
        val vin: String? = "",
        val production_year: Int?,
        val car_id: Int? = 0,
        val color: String? = "",
        val color_code: String? = "",
        val color_id: Int? = 0,
        val data_id: Int? = 0,
        val is_sales_form: Boolean? = false,
        val manual_url: String? = "",
        val next_service: String? = "",
        val photo: String? = "",
        val image: String? = "",
        val color_name: String? = "",
        val plate_number: String? = "",
        val qrcode_id: Int? = 0,
        val sales: List<Sales>? = emptyList(),
        val smart_package: SmartPc? = SmartPc(),
        val stnk_expiry_date: String? = "",
        val varian_type: String? = "",
        val variant_id: Int? = 0,
        val vehicle_chassis: String? = "",
        val vehicle_id: Int? = 0,
        val id: Int? = 0,
        var vinNumber: String?,
        val vehicle_year: String? = "",
        val vehicle_source: String? = "",
        val warranty_status: String? = "",
        val warranty_start_date: String? = "",
        val warranty_end_date: String? = "",
        val warranty_start_date_format: String? = "",
        val warranty_end_date_format: String? = "",
        val warranty_salesman_name: String? = "",
        val warranty: WarrantyModel?,
        val ownership: String? = "",
        val share_vin: DataShareVin? = null
    ) : Parcelable {
        // Restores a Data by reading the Parcel positionally, in the same order writeToParcel
        // wrote it; one read out of order would shift every later value into the wrong field. Each
        // readInt() == 0 check consumes the presence flag first and reads the value only when the
        // flag is nonzero, so a null car_id takes one Int and a set one takes two.
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else {
                // Element count written right after the flag; the list is pre-sized to it and each
                // element is read with Sales.CREATOR, because writeToParcel wrote the elements
                // directly with Sales.writeToParcel and put no class name in front of them.
                val count = parcel.readInt()
                ArrayList<Sales>(count).apply {
                    for (i in 0 until count) {
                        add(Sales.CREATOR.createFromParcel(parcel))
                    }
                }
            },
            parcel.readParcelable(Data::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else  parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else  WarrantyModel.CREATOR.createFromParcel(parcel),
            parcel.readString(),
            if (parcel.readInt() == 0) null else DataShareVin.CREATOR.createFromParcel(parcel),
            )

        // Nullable values are preceded by a presence flag (0 = null, 1 = value follows).
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // This order is the wire format for Data: the Parcel constructor reads in this exact
            // sequence, so adding, removing or reordering a field means changing both places
            // together. Strings are written directly because writeString encodes null itself.
            parcel.writeString(booklet_url)
            parcel.writeString(brand_name)
            parcel.writeString(car_model)
            parcel.writeString(variant_name)
            parcel.writeString(vin)
            // Example: production_year 2020 writes 1 then 2020, while null writes only 0, which
            // the constructor maps back to null.
            if (production_year == null){
                parcel.writeInt(0)
            }else{
                parcel.writeInt(1)
                parcel.writeInt(production_year)
            }
            if (car_id == null){
                parcel.writeInt(0)
            }else{
                parcel.writeInt(1)
                parcel.writeInt(car_id)
            }
            parcel.writeString(color)
            parcel.writeString(color_code)
            if (color_id == null){
                parcel.writeInt(0)
            }else{
                parcel.writeInt(1)
                parcel.writeInt(color_id)
            }
            if (data_id == null){
                parcel.writeInt(0)
            }else{
                parcel.writeInt(1)
                parcel.writeInt(data_id)
            }
            // The Boolean becomes Ints: true gives 1,1, false gives 1,0 and null gives 0. The
            // constructor turns the second Int back into a Boolean with != 0.
            if (is_sales_form == null){
                parcel.writeInt(0)
            }else{
                parcel.writeInt(1)
                parcel.writeInt((if (is_sales_form) 1 else 0))
            }
            parcel.writeString(manual_url)
            parcel.writeString(next_service)
            parcel.writeString(photo)
            parcel.writeString(image)
            parcel.writeString(color_name)
            parcel.writeString(plate_number)
            if (qrcode_id == null){
                parcel.writeInt(0)
            }else{
                parcel.writeInt(1)
                parcel.writeInt(qrcode_id)
            }
            // A list is written as flag, size, then each element inline. For two sales this is 1,
            // 2, then the id flag, id and name of each. An empty list writes 1, 0 and reads back
            // as an empty list, not null.
            if (sales == null){
                parcel.writeInt(0)
            }else{
                parcel.writeInt(1)
                parcel.writeInt(sales.size)
                sales.forEach(){ item ->
                    item.writeToParcel(parcel, flags)
                }
            }
            // Unlike the other nested records, smart_package goes through writeParcelable, which
            // records its class so that readParcelable can find its creator with Data's class
            // loader. That call also handles null itself, so no separate flag is written.
            parcel.writeParcelable(smart_package, flags)
            parcel.writeString(stnk_expiry_date)
            parcel.writeString(varian_type)
            if (variant_id == null){
                parcel.writeInt(0)
            }else{
                parcel.writeInt(1)
                parcel.writeInt(variant_id)
            }
            parcel.writeString(vehicle_chassis)
            if (vehicle_id == null){
                parcel.writeInt(0)
            }else{
                parcel.writeInt(1)
                parcel.writeInt(vehicle_id)
            }
            if (id == null){
                parcel.writeInt(0)
            }else{
                parcel.writeInt(1)
                parcel.writeInt(id)
            }
            parcel.writeString(vinNumber)
            parcel.writeString(vehicle_year)
            parcel.writeString(vehicle_source)
            parcel.writeString(warranty_status)
            parcel.writeString(warranty_start_date)
            parcel.writeString(warranty_end_date)
            parcel.writeString(warranty_start_date_format)
            parcel.writeString(warranty_end_date_format)
            parcel.writeString(warranty_salesman_name)
            // warranty and share_vin are written inline after their flag, matching the
            // WarrantyModel.CREATOR and DataShareVin.CREATOR calls in the constructor.
            if (warranty == null){
                parcel.writeInt(0)
            }else{
                parcel.writeInt(1)
                warranty.writeToParcel(parcel, flags)
            }
            parcel.writeString(ownership)
            if (share_vin == null){
                parcel.writeInt(0)
            }else{
                parcel.writeInt(1)
                share_vin.writeToParcel(parcel, flags)
            }
        }

        // Returns 0 to report no special contents such as file descriptors; each record in this
        // file does the same.
        override fun describeContents(): Int {
            return 0
        }

        // Because this companion is named CREATOR, it is exposed as the static CREATOR field that
        // Android looks up when unparcelling Data. createFromParcel only delegates to the Parcel
        // constructor.
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            /**
             * Allocates a null-filled array for Parcel's typed-array reads.
             */
            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }


    }

    /**
     * Salesperson entry inside Data.sales, parcelled as an id presence flag, the optional id, then
     * the name.
     */
    data class Sales(
        val id: Int? = 0,
        val name: String? = "",
    ) : Parcelable {
        override fun writeToParcel(out: Parcel, flags: Int) {
            if (id == null){
                out.writeInt(0)
            }else{
                out.writeInt(1)
                out.writeInt(id)
            }
            out.writeString(name)
        }

        /**
         * Mirrors writeToParcel: it reads the flag first, then the id only when the flag is
         * nonzero, then the name string.
         */
        constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString()
        )

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Sales> {
            override fun createFromParcel(parcel: Parcel): Sales {
                return Sales(parcel)
            }

            override fun newArray(size: Int): Array<Sales?> {
                return arrayOfNulls(size)
            }
        }


    }

    /**
     * Warranty record of eight nullable Strings. Every field goes through writeString, so no
     * presence flags are needed, and the read order simply matches the write order.
     */
    data class WarrantyModel(
        val end_date: String?,
        val pdi_date: String?,
        val pdi_file: String?,
        val pkt_date: String?,
        val pkt_file: String?,
        val start_date: String?,
        val salesman_name: String?,
        val status: String?
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(end_date)
            parcel.writeString(pdi_date)
            parcel.writeString(pdi_file)
            parcel.writeString(pkt_date)
            parcel.writeString(pkt_file)
            parcel.writeString(start_date)
            parcel.writeString(salesman_name)
            parcel.writeString(status)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<WarrantyModel> {
            override fun createFromParcel(parcel: Parcel): WarrantyModel {
                return WarrantyModel(parcel)
            }

            override fun newArray(size: Int): Array<WarrantyModel?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Sharing record for a VIN, holding an owner and a list of members. Members are written one by
     * one with writeParcelable, so each one carries its own class information.
     */
    class DataShareVin(
        val owner_id: Int?,
        val owner_name: String?,
        val members: List<ShareVinMemberModel.MembersVin>?,
        val created_at: String?,
        val updated_at: String?
    ) : Parcelable{
        /**
         * Reads owner_id behind its flag and owner_name, then the members list as flag, count and
         * that many readParcelable calls, using DataShareVin's class loader to resolve the member
         * type, then the two timestamps.
         */
        constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else {
                val count = parcel.readInt()
                val list = ArrayList<ShareVinMemberModel.MembersVin?>(count)
                for (i in 0 until count) {
                    list.add(parcel.readParcelable<ShareVinMemberModel.MembersVin>(DataShareVin::class.java.classLoader))
                }
                // The list is built with a nullable element type because readParcelable returns a
                // nullable value. The cast only retypes it to the declared List type and checks no
                // elements.
                @Suppress("UNCHECKED_CAST")
                val members = list as List<ShareVinMemberModel.MembersVin>
                members
            },
            parcel.readString(),
            parcel.readString()
        )

        /**
         * The write order owner_id, owner_name, members, created_at, updated_at must match the
         * Parcel constructor. An empty members list writes 1, 0 and a null one writes just 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (owner_id == null){
                parcel.writeInt(0)
            }else{
                parcel.writeInt(1)
                parcel.writeInt(owner_id)
            }
            parcel.writeString(owner_name)
            if (members == null){
                parcel.writeInt(0)
            }else{
                parcel.writeInt(1)
                parcel.writeInt(members.size)
                members.forEach(){ item ->
                    parcel.writeParcelable(item, flags)
                }
            }
            parcel.writeString(created_at)
            parcel.writeString(updated_at)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<DataShareVin> {
            override fun createFromParcel(parcel: Parcel): DataShareVin {
                return DataShareVin(parcel)
            }

            override fun newArray(size: Int): Array<DataShareVin?> {
                return arrayOfNulls(size)
            }
        }
    }

}
