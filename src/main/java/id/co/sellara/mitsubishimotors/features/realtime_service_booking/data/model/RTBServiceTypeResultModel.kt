/*
 * Defines the payload of a service-type response and makes every part of it Parcelable so it can
 * be passed between Android components. Data holds a list of ServiceModule and a list of
 * PerbaikanModule; each ServiceModule nests its own ServiceList items and PerbaikanModule list.
 * Because a Parcel is read by position, each writeToParcel must emit fields in exactly the order
 * its Parcel constructor reads them. Nullable lists go out as a presence flag and then a size, and
 * nullable elements carry their own flag. The file-level helpers read all three list kinds and
 * write the PerbaikanModule lists.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

import android.os.Parcel
import android.os.Parcelable
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

/**
 * The payload type is Data, forming the tree Data, then ServiceModule, then ServiceList, with
 * PerbaikanModule lists at both the Data and ServiceModule levels.
 */
class RTBServiceTypeResultModel : BaseDataModel<RTBServiceTypeResultModel.Data>() {
    data class Data(
        val service: List<ServiceModule?>? = emptyList(),
        val perbaikan: List<PerbaikanModule>? = emptyList()
    ) : Parcelable {
        /**
         * Reads the service list before the perbaikan list, the same order writeToParcel writes
         * them.
         */
        constructor(parcel: Parcel) : this(
            readServiceModules(parcel),
            readPerbaikanModules(parcel)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // A null list writes only flag 0, and readServiceModules returns null for it, so an
            // empty list (1, 0) stays distinct from null; for example [null, module] writes 1, 2,
            // 0, 1 and then the module's fields.
            if (service == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(service.size)
                for (module in service) {
                    if (module == null) {
                        parcel.writeInt(0)
                    } else {
                        parcel.writeInt(1)
                        module.writeToParcel(parcel, flags)
                    }
                }
            }
            // Perbaikan entries get no per-item flag because that list's element type is non-null.
            writePerbaikanModules(parcel, perbaikan, flags)
        }

        /**
         * Returning 0 declares that no file descriptors are among the parcelled contents.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android looks up this CREATOR to rebuild Data, and newArray returns an array of nulls of
         * the requested size.
         */
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class ServiceModule(
        val category: String? = "",
        val services: List<ServiceList?>? = emptyList(),
        val perbaikan: List<PerbaikanModule>? = emptyList()
    ) : Parcelable {
        /**
         * The category string comes first, matching the first writeString in writeToParcel.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            readServiceLists(parcel),
            readPerbaikanModules(parcel)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(category)
            if (services == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(services.size)
                for (item in services) {
                    if (item == null) {
                        parcel.writeInt(0)
                    } else {
                        parcel.writeInt(1)
                        item.writeToParcel(parcel, flags)
                    }
                }
            }
            writePerbaikanModules(parcel, perbaikan, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * A null category still converts to text, giving "Unknown".
         */
        override fun toString(): String = this.category ?: "Unknown"

        companion object CREATOR : Parcelable.Creator<ServiceModule> {
            override fun createFromParcel(parcel: Parcel): ServiceModule {
                return ServiceModule(parcel)
            }

            override fun newArray(size: Int): Array<ServiceModule?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class ServiceList(
        val id: Int? = 0,
        val category: String? = "",
        val service_type_code: String? = "",
        val kind_code: String? = "",
        val kind_description: String? = "",
        val max_duration: String? = ""
    ) : Parcelable {
        /**
         * The id is stored as a flag and then the value, and the second readInt happens only when
         * the flag is nonzero, so flag 0 consumes one int and yields null.
         */
        constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // An id of 0 writes 1, 0 and reads back as 0, not null, so zero and null survive the
            // round trip separately.
            if (id == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(id)
            }
            parcel.writeString(category)
            parcel.writeString(service_type_code)
            parcel.writeString(kind_code)
            parcel.writeString(kind_description)
            parcel.writeString(max_duration)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The string form is kind_description, or "Unknown" when that is null.
         */
        override fun toString(): String = this.kind_description ?: "Unknown"

        companion object CREATOR : Parcelable.Creator<ServiceList> {
            override fun createFromParcel(parcel: Parcel): ServiceList {
                return ServiceList(parcel)
            }

            override fun newArray(size: Int): Array<ServiceList?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Carries the same fields as ServiceList plus the mutable isSelected.
     */
    data class PerbaikanModule(
        val id: Int? = 0,
        val category: String? = "",
        val service_type_code: String? = "",
        val kind_code: String? = "",
        val kind_description: String? = "",
        val max_duration: String? = "",
        var isSelected: Boolean = false
    ) : Parcelable {
        /**
         * The trailing int decodes isSelected, and any nonzero value becomes true.
         */
        constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (id == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(id)
            }
            parcel.writeString(category)
            parcel.writeString(service_type_code)
            parcel.writeString(kind_code)
            parcel.writeString(kind_description)
            parcel.writeString(max_duration)
            // Because isSelected is a var, the value at the moment of parcelling is what travels.
            parcel.writeInt(if (isSelected) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PerbaikanModule> {
            override fun createFromParcel(parcel: Parcel): PerbaikanModule {
                return PerbaikanModule(parcel)
            }

            override fun newArray(size: Int): Array<PerbaikanModule?> {
                return arrayOfNulls(size)
            }
        }
    }
}

// Lists are parcelled as a presence flag, then the size, then the items.
private fun readServiceModules(parcel: Parcel): List<RTBServiceTypeResultModel.ServiceModule?>? {
    // Flag 0 gives null; otherwise exactly size entries are read, each as an item flag and then
    // the item, so the size must match what the writer emitted or every later read shifts.
    if (parcel.readInt() == 0) return null
    val size = parcel.readInt()
    val list = ArrayList<RTBServiceTypeResultModel.ServiceModule?>(size)
    for (index in 0 until size) {
        list.add(
            if (parcel.readInt() == 0) null
            else RTBServiceTypeResultModel.ServiceModule.CREATOR.createFromParcel(parcel)
        )
    }
    return list
}

/**
 * Uses the same layout as readServiceModules, for the ServiceList items inside one ServiceModule.
 */
private fun readServiceLists(parcel: Parcel): List<RTBServiceTypeResultModel.ServiceList?>? {
    if (parcel.readInt() == 0) return null
    val size = parcel.readInt()
    val list = ArrayList<RTBServiceTypeResultModel.ServiceList?>(size)
    for (index in 0 until size) {
        list.add(
            if (parcel.readInt() == 0) null
            else RTBServiceTypeResultModel.ServiceList.CREATOR.createFromParcel(parcel)
        )
    }
    return list
}

/**
 * Reads size items back to back with no per-item flag, matching writePerbaikanModules.
 */
private fun readPerbaikanModules(parcel: Parcel): List<RTBServiceTypeResultModel.PerbaikanModule>? {
    if (parcel.readInt() == 0) return null
    val size = parcel.readInt()
    val list = ArrayList<RTBServiceTypeResultModel.PerbaikanModule>(size)
    for (index in 0 until size) {
        list.add(RTBServiceTypeResultModel.PerbaikanModule.CREATOR.createFromParcel(parcel))
    }
    return list
}

/**
 * Data and ServiceModule both call this, so their perbaikan lists share the layout
 * readPerbaikanModules expects.
 */
private fun writePerbaikanModules(
    parcel: Parcel,
    perbaikan: List<RTBServiceTypeResultModel.PerbaikanModule>?,
    flags: Int
) {
    if (perbaikan == null) {
        parcel.writeInt(0)
    } else {
        parcel.writeInt(1)
        parcel.writeInt(perbaikan.size)
        for (module in perbaikan) {
            module.writeToParcel(parcel, flags)
        }
    }
}
