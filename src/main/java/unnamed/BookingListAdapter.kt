/*
 * Shows a list of service bookings in a RecyclerView, one item_list_sbc row per entry, and opens
 * BookingDetailActivity for the tapped booking. The entries live in bookings, and setBookings
 * replaces them all at once and forces a full rebind. onCreateViewHolder inflates a row, and
 * BookingViewHolder looks up its child views once. onBindViewHolder then fills those cached views
 * from the entry at the position, picks the status text, style and dot colour and the dealer-type
 * icon, and attaches the click handler.
 */
package unnamed

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingModel
import id.co.sellara.mitsubishimotors.kenwood.activity.BookingDetailActivity

class BookingListAdapter() : RecyclerView.Adapter<BookingListAdapter.BookingViewHolder>() {
    /**
     * Every bind and every click reads from this list. Changing it directly does not notify the
     * RecyclerView; setBookings does.
     */
    val bookings = mutableListOf<ServiceBookingModel.Data>()

    override fun onBindViewHolder(holder: BookingListAdapter.BookingViewHolder, position: Int) {
        val model = bookings[position]

        holder.dateView.text = model.date
        holder.nameView.text = model.brand_name
        holder.numberView.text = model.plate_number
        holder.dealerNameView.text = model.dealer_nickname
        holder.descriptionView.text = model.service_description
        holder.dealerTypeView.text = model.dealer_type
        holder.dealerStatusView.text = model.dealer_status
        // Recycled rows keep the previous item's look, so every branch sets the text, the text
        // appearance and the dot together. "history" and "done" look the same. Any unlisted value
        // falls to the last branch: "pending", for example, shows the booking text with the yellow
        // dot.
        when(model.status) {
            "new" -> {
                holder.statusView.text = holder.itemView.context.getString(R.string.txt_sbc_status_process)
                TextViewCompat.setTextAppearance(holder.statusView, R.style.TextAppearance_TelkomselSans_SemiBold_13_OnBlue)
                holder.statusDot.setImageResource(R.drawable.status_circle_on_blue)
            }
            "history" -> {
                holder.statusView.text = holder.itemView.context.getString(R.string.txt_sbc_status_done)
                TextViewCompat.setTextAppearance(holder.statusView, R.style.TextAppearance_TelkomselSans_SemiBold_Green_13)
                holder.statusDot.setImageResource(R.drawable.status_circle_on_green)
            }
            "done" -> {
                holder.statusView.text = holder.itemView.context.getString(R.string.txt_sbc_status_done)
                TextViewCompat.setTextAppearance(holder.statusView, R.style.TextAppearance_TelkomselSans_SemiBold_Green_13)
                holder.statusDot.setImageResource(R.drawable.status_circle_on_green)
            }
            "cancelled" -> {
                holder.statusView.text = holder.itemView.context.getString(R.string.txt_sbc_status_cancel)
                TextViewCompat.setTextAppearance(holder.statusView, R.style.TextAppearance_TelkomselSans_SemiBold_Red_13)
                holder.statusDot.setImageResource(R.drawable.status_circle_on_red)
            }
            else -> {
                holder.statusView.text = holder.itemView.context.getString(R.string.txt_sbc_status_booking)
                TextViewCompat.setTextAppearance(holder.statusView, R.style.TextAppearance_TelkomselSans_SemiBold_Yellow_13)
                holder.statusDot.setImageResource(R.drawable.status_circle_on_yellow)
            }
        }
        // Only "1S", "2S" and "3S" set the icon. Any other dealer type clears the image.
        when(model.dealer_type) {
            "1S" -> {
                holder.exclusionIcon.setImageResource(R.drawable.ic_showroom_1s)
            }
            "2S" -> {
                holder.exclusionIcon.setImageResource(R.drawable.ic_showroom_2s)
            }
            "3S" -> {
                holder.exclusionIcon.setImageResource(R.drawable.ic_showroom_3s)
            }
            else -> {
                holder.exclusionIcon.setImageDrawable(null)
            }
        }
        // Each bind sets a new listener, which replaces the previous one. The listener reads
        // adapterPosition when the row is tapped rather than the position it was bound at, so a
        // row that has moved since binding still opens its own booking.
        holder.itemView.setOnClickListener {
            Logger.log("pos ${holder.adapterPosition} size ${bookings.size}")
            // -1 is RecyclerView.NO_POSITION, which is returned when the row has been removed or
            // the adapter changed before the next layout. The tap is then ignored, so bookings is
            // never indexed with -1.
            if (holder.adapterPosition != -1) {
                val intent = Intent(it.context, BookingDetailActivity::class.java)
                intent.putExtra("id", bookings[holder.adapterPosition].booking_id)
                // Android requires this flag when startActivity is called from a Context that is
                // not an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                it.context.startActivity(intent)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BookingViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // lets the XML layout params apply.
        return BookingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_sbc, parent, false))
    }

    fun setBookings(list: List<ServiceBookingModel.Data>) {
        bookings.clear()
        bookings.addAll(list)
        // No finer change is reported, so every visible row is rebound; an empty list clears the
        // screen.
        notifyDataSetChanged()
    }

    override fun getItemCount() = bookings.size

    /**
     * Each lookup runs once per inflated row, so binding never searches the view tree again.
     */
    class BookingViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        val dateView = itemview.findViewById<TextView>(R.id.dateBooking)
        val nameView = itemview.findViewById<TextView>(R.id.nameVehicle)
        val numberView = itemview.findViewById<TextView>(R.id.numberVehicle)
        val dealerNameView = itemview.findViewById<TextView>(R.id.nameDealer)
        val descriptionView = itemview.findViewById<TextView>(R.id.bookingDesc)
        val dealerTypeView = itemview.findViewById<TextView>(R.id.dealerType)
        val exclusionIcon = itemview.findViewById<ImageView>(R.id.ic_exclusion)
        val dealerStatusView = itemview.findViewById<TextView>(R.id.dealerStatus)
        val statusView = itemview.findViewById<TextView>(R.id.bookingStatus)
        val statusDot = itemview.findViewById<ImageView>(R.id.dotBookingStatus)
    }
}
