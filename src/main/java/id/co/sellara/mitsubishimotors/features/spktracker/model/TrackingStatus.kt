/*
 * Holds a history list and a status list and writes each into a Parcel as a count followed by its
 * items. The Parcel constructor reads both lists back in that same order. History items are
 * rebuilt through a CREATOR looked up by reflection, and Statu items through Statu.CREATOR
 * directly.
 */
package id.co.sellara.mitsubishimotors.features.spktracker.model

import android.os.Parcel
import android.os.Parcelable

data class TrackingStatus(
    val history: List<History>,
    val status: List<Statu>
) : Parcelable {
    /**
     * Each List(n) builder runs its lambda n times in index order, so items return in written
     * order. A count of 0 gives an empty list.
     */
    constructor(parcel: Parcel) : this(
        List(parcel.readInt()) { (History::class.java.getField("CREATOR").get(null) as android.os.Parcelable.Creator<History>).createFromParcel(parcel) },
        List(parcel.readInt()) { Statu.CREATOR.createFromParcel(parcel) }
    ) {
    }

    /**
     * History must be written before status, because the constructor reads the counts in that
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each list is its size followed by the items, with no per-item null marker
        parcel.writeInt(history.size)
        for (item in history) {
            item.writeToParcel(parcel, flags)
        }
        parcel.writeInt(status.size)
        for (item in status) {
            item.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TrackingStatus> {
        override fun createFromParcel(parcel: Parcel): TrackingStatus {
            return TrackingStatus(parcel)
        }

        override fun newArray(size: Int): Array<TrackingStatus?> {
            return arrayOfNulls(size)
        }
    }
}
