/*
 * Shows service bookings as cards in a RecyclerView and opens a detail screen when a card is
 * tapped. The adapter owns a private list that only setBookings fills; each call replaces the
 * whole list and redraws every row. onBindViewHolder maps each booking's fields, status and dealer
 * type to texts, styles and icons. A tap resolves the row at click time and starts
 * BookingDetailActivity with the booking id, using the WEBLINK SDK instance's context.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.solrelio.weblink.sdk.WEBLINK

import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingModel
import id.co.sellara.mitsubishimotors.weblink.activity.BookingDetailActivity

/**
 * The lint suppression covers setBookings, which redraws everything with notifyDataSetChanged.
 */
@SuppressLint("NotifyDataSetChanged")
class WebLinkBookingListAdapter : RecyclerView.Adapter<WebLinkBookingListAdapter.BookingViewHolder>() {

    /**
     * The caller's items are copied in by setBookings, so later changes to the caller's list do
     * not reach the adapter.
     */
    private val bookings = mutableListOf<ServiceBookingModel.Data>()

    /**
     * Views are looked up once per holder. Each id must exist in layout_card_view_booking,
     * otherwise the non-null property declarations throw when the holder is built.
     */
    class BookingViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        val date: TextView = itemview.findViewById(R.id.dateBooking)
        val nameVehicle: TextView = itemview.findViewById(R.id.nameVehicle)
        val numberVehicle: TextView = itemview.findViewById(R.id.numberVehicle)
        val nameDealer: TextView = itemview.findViewById(R.id.nameDealer)
        val bookingDesc: TextView = itemview.findViewById(R.id.bookingDesc)
        val dealerType: TextView = itemview.findViewById(R.id.dealerType)
        val icExclusion: ImageView = itemview.findViewById(R.id.ic_exclusion)
        val dealerStatus: TextView = itemview.findViewById(R.id.dealerStatus)
        val bookingStatus: TextView = itemview.findViewById(R.id.bookingStatus)
        val dotBookingStatus: ImageView = itemview.findViewById(R.id.dotBookingStatus)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_card_view_booking, parent, false)
        return BookingViewHolder(view)
    }

    override fun onBindViewHolder(holder: BookingViewHolder, position: Int) {
        with(holder ){
            date.text = bookings[position].date
            nameVehicle.text = bookings[position].brand_name
            numberVehicle.text = bookings[position].plate_number
            nameDealer.text = bookings[position].dealer_nickname
            bookingDesc.text = bookings[position].service_description
            dealerType.text = bookings[position].dealer_type
            dealerStatus.text = bookings[position].dealer_status

            // "new" gets the brand style and the confirmed dot. "history" and "done" share the
            // previous label, dark style and done dot. "cancelled" gets grey and the cancelled
            // dot. Any other value, including null, gets the unassigned label. Every branch sets
            // all three, so recycled rows keep no stale styling.
            when(bookings[position].status) {
                "new" -> {
                    bookingStatus.text = holder.itemView.context.getString(R.string.booking_title_new_status)
                    TextViewCompat.setTextAppearance(bookingStatus, R.style.semibold_brand)
                    dotBookingStatus.setImageResource(R.drawable.ic_exclusion_status_confirmed)
                }
                "history" -> {
                    bookingStatus.text = holder.itemView.context.getString(R.string.booking_title_previous_status)
                    TextViewCompat.setTextAppearance(bookingStatus, R.style.semibold_base_dark)
                    dotBookingStatus.setImageResource(R.drawable.ic_exclusion_status_done)
                }
                "done" -> {
                    bookingStatus.text = holder.itemView.context.getString(R.string.booking_title_previous_status)
                    TextViewCompat.setTextAppearance(bookingStatus, R.style.semibold_base_dark)
                    dotBookingStatus.setImageResource(R.drawable.ic_exclusion_status_done)
                }
                "cancelled" -> {
                    bookingStatus.text = holder.itemView.context.getString(R.string.booking_title_cancelled_status)
                    TextViewCompat.setTextAppearance(bookingStatus, R.style.semibold_base_dark_grey)
                    dotBookingStatus.setImageResource(R.drawable.ic_exclusion_status_cancelled)
                }
                else -> {
                    bookingStatus.text = holder.itemView.context.getString(R.string.booking_title_unassigned_status)
                    TextViewCompat.setTextAppearance(bookingStatus, R.style.medium_base_dark_grey)
                    dotBookingStatus.setImageResource(R.drawable.ic_exclusion_status_created)
                }
            }

            // Unknown types clear the icon, so a recycled holder never shows another row's logo;
            // e.g. "2S" shows the Fuso logo.
            when (bookings[position].dealer_type) {
                "1S" -> icExclusion.setImageResource(R.drawable.mitsubishi_logo)
                "2S" -> icExclusion.setImageResource(R.drawable.mitsubishi_fuso_logo)
                "3S" -> icExclusion.setImageResource(R.drawable.diamond_logo)
                else -> icExclusion.setImageDrawable(null)
            }

            // The position is read when the click happens, not when the row is bound, so the tap
            // follows item moves. NO_POSITION means the row no longer maps to an item.
            itemView.setOnClickListener {
                Logger.log("pos ${holder.adapterPosition} size ${bookings.size}")
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    // The SDK's context is used instead of the view's. FLAG_ACTIVITY_NEW_TASK lets
                    // startActivity work even when that context is not an Activity.
                    val intent = Intent(WEBLINK.getInstance().context, BookingDetailActivity::class.java)
                    // The detail screen receives the booking id under the extra key "id".
                    intent.putExtra("id", bookings[holder.adapterPosition].booking_id)
                    intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK)
                    WEBLINK.getInstance().context.startActivity(intent)
                }
            }
        }
    }


    override fun getItemCount(): Int = bookings.size

    /**
     * Replaces the contents rather than appending, so passing an empty list clears the view.
     */
    fun setBookings(newBookings: List<ServiceBookingModel.Data>) {
        bookings.clear()
        bookings.addAll(newBookings)
        notifyDataSetChanged()
    }
}
