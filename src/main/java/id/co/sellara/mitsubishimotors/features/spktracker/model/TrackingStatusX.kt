/*
 * Mirrors TrackingStatus for the HistoryX and StatusX types. It holds the two lists and writes
 * each as a count followed by its items. SpkDetailModel embeds it inline in its own parcel, so any
 * change to this layout also changes that one.
 */
package id.co.sellara.mitsubishimotors.features.spktracker.model

import android.os.Parcel
import android.os.Parcelable

data class TrackingStatusX(
    val history: List<HistoryX>,
    val status: List<StatusX>
) : Parcelable {
    /**
     * HistoryX's creator comes from its CREATOR field via reflection, and StatusX's is called
     * directly. Each List(n) fills items in index order.
     */
    constructor(parcel: Parcel) : this(
        List(parcel.readInt()) { (HistoryX::class.java.getField("CREATOR").get(null) as android.os.Parcelable.Creator<HistoryX>).createFromParcel(parcel) },
        List(parcel.readInt()) { StatusX.CREATOR.createFromParcel(parcel) }
    ) {
    }

    /**
     * Order here must match the constructor: history count and items first, then status.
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

    companion object CREATOR : Parcelable.Creator<TrackingStatusX> {
        override fun createFromParcel(parcel: Parcel): TrackingStatusX {
            return TrackingStatusX(parcel)
        }

        override fun newArray(size: Int): Array<TrackingStatusX?> {
            return arrayOfNulls(size)
        }
    }
}
