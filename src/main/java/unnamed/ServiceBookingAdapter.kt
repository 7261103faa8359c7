/*
 * Shows service bookings in a RecyclerView from the adapter's own list, which setItems replaces
 * wholesale. Each row is inflated from item_list_sbc and bound by copying six fields of the
 * booking into text views, and getItem lets a click handler map a row position back to its
 * booking.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingModel

typealias SBItem = ServiceBookingModel.Data

/** Rows of the service booking list for one status (2 history, else in progress). */
class ServiceBookingAdapter(val type: Int) : RecyclerView.Adapter<ServiceBookingAdapter.SBViewHolder>() {
    private val items = mutableListOf<SBItem>()

    /**
     * The incoming list is copied, so later changes to the caller's list appear only after the
     * next setItems; notifyDataSetChanged redraws every row because no diff is computed.
     */
    fun setItems(list: List<SBItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until getItemCount().
     */
    fun getItem(position: Int): SBItem = items[position]

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SBViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_sbc, parent, false))

    /**
     * findViewById runs on every bind, since the holder keeps no view references.
     */
    override fun onBindViewHolder(holder: SBViewHolder, position: Int) {
        val item = items[position]
        with(holder.itemView) {
            findViewById<TextView>(R.id.dateBooking).text = item.date
            findViewById<TextView>(R.id.nameVehicle).text = item.brand_name
            findViewById<TextView>(R.id.numberVehicle).text = item.plate_number
            findViewById<TextView>(R.id.nameDealer).text = item.dealer_nickname
            findViewById<TextView>(R.id.bookingDesc).text = item.service_description
            findViewById<TextView>(R.id.bookingStatus).text = item.status
        }
    }

    class SBViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
