/*
 * Holds a list of booking records and binds each one to a row inflated from layout_item_booking.
 * replaceItems swaps the whole list and redraws; onBindViewHolder passes one record to
 * BookingViewHolder.bind. The viewType given to the constructor, not RecyclerView's per-row view
 * type, goes to every holder and decides which text view receives the plate or VIN. bind fills the
 * text fields, then picks a status icon and color from the lowercased status and an image from
 * dealer_type.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RealtimeServiceBookingModel
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.layout_item_booking.*

class BookingAdapter(val viewType: Int) : RecyclerView.Adapter<BookingAdapter.BookingViewHolder>() {

    // Public and mutable: direct edits are not shown until a notify call is made, which
    // replaceItems does for you.
    val items: MutableList<RealtimeServiceBookingModel.Data> = mutableListOf()

    // Throws IndexOutOfBoundsException for any position outside 0 until items.size.
    fun getItem(position: Int): RealtimeServiceBookingModel.Data = items[position]

    override fun onBindViewHolder(holder: BookingViewHolder, position: Int) {
        holder.bind(items[position])
    }

    // The per-row view type i is ignored, so every holder gets the same constructor viewType.
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): BookingViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_booking, parent, false)
        return BookingViewHolder(inflate, viewType)
    }

    // Elements are copied into items, so later changes to the caller's list do not reach the
    // adapter; passing items itself empties it, since clear runs before addAll.
    fun replaceItems(list: List<RealtimeServiceBookingModel.Data>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    class BookingViewHolder(override val containerView: View, val viewType: Int) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(data: RealtimeServiceBookingModel.Data) {
            with(containerView) {
                tv_brand.text = data.brand_name
                tv_workshop.text = data.dealer_nickname
                tv_type_service.text = data.service_description
                tv_status_so.text = data.dealer_status
                tv_date_time_booking.text = data.date
                tv_dealer_type.text = data.dealer_type

                // Falls back from plate to VIN to "-": a null plate with vin "ABC" shows "ABC",
                // and both empty shows "-".
                val number = if (!data.plate_number.isNullOrEmpty()) data.plate_number
                else if (!data.vin.isNullOrEmpty()) data.vin
                else "-"

                // Only 1 and 2 are handled; for any other viewType, item_sb_status, item_sb_plat
                // and item_sb_status_history keep their inflated contents.
                when (viewType) {
                    1 -> {
                        item_sb_status.text = data.status
                        item_sb_status_history.hide()
                        item_sb_plat.text = number
                    }
                    2 -> {
                        item_sb_plat.hide()
                        item_sb_status.text = data.status
                        item_sb_status_history.show()
                        item_sb_status_history.text = number
                    }
                }
                // Matching ignores case, so "DONE" picks the green checkmark; a null or unlisted
                // status takes the same icon and color as "menunggu konfirmasi".
                val statusSO = when (data.status?.lowercase()) {
                    "telah dikonfirmasi" -> Pair(R.drawable.ic_checkmark, R.color.green)
                    "dikonfirmasi dealer" -> Pair(R.drawable.ic_checkmark, R.color.green)
                    "new" -> Pair(R.drawable.ic_cancel, R.color.red)
                    "done" -> Pair(R.drawable.ic_checkmark, R.color.green)
                    "batal" -> Pair(R.drawable.ic_cancel, R.color.red)
                    "cancelled" -> Pair(R.drawable.ic_lock, R.color.black)
                    "menunggu konfirmasi" -> Pair(R.drawable.ic_menunggukonfirmasi, R.color.orange)
                    "selesai" -> Pair(R.drawable.ic_done, R.color.blue)
                    else -> Pair(R.drawable.ic_menunggukonfirmasi, R.color.orange)
                }
                // first is a drawable resource id, second a color resource id.
                item_sb_status.setStartDrawable(statusSO.first)
                item_sb_status.setTextColorRes(statusSO.second)

                // Dealer types other than 1S, 2S and 3S clear the image.
                when (data.dealer_type) {
                    "1S" -> imv_type_service.setImageResource(R.drawable.ic_1s)
                    "2S" -> imv_type_service.setImageResource(R.drawable.ic_2s)
                    "3S" -> imv_type_service.setImageResource(R.drawable.ic_3s)
                    else -> imv_type_service.setImageDrawable(null)
                }
            }
        }
    }
}
