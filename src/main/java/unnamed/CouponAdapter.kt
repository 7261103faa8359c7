/*
 * Shows coupons in a RecyclerView. setCoupons replaces the whole list, onBindViewHolder passes
 * each row its coupon and the current "use now" callback, and the holder fills in the label,
 * title, expiry text and image. Each bind captures the callback as it is at that moment, so rows
 * bound before setOnUseNowClickListener keep a null callback until they are bound again.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.servicebooking.model.AvailableCouponsModel
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_coupon.*
import java.util.Calendar
import java.util.Date

class CouponAdapter : RecyclerView.Adapter<CouponAdapter.CouponViewHolder>() {

    /**
     * Backing list for every row. getCoupon and onBindViewHolder index it directly, so an
     * out-of-range position throws IndexOutOfBoundsException.
     */
    private val coupons = mutableListOf<AvailableCouponsModel.Data>()
    private var onUseNowClickListener: ((AvailableCouponsModel.Data) -> Unit)? = null

    /**
     * Copies the new items into the adapter's own list and redraws every row. An empty list clears
     * the view.
     */
    fun setCoupons(newCoupons: List<AvailableCouponsModel.Data>) {
        coupons.clear()
        coupons.addAll(newCoupons)
        notifyDataSetChanged()
    }

    fun getCoupon(position: Int): AvailableCouponsModel.Data {
        return coupons[position]
    }

    fun setOnUseNowClickListener(onClick: (AvailableCouponsModel.Data) -> Unit) {
        onUseNowClickListener = onClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_coupon, parent, false)
        return CouponViewHolder(view)
    }

    override fun onBindViewHolder(holder: CouponViewHolder, position: Int) {
        holder.bind(coupons[position], onUseNowClickListener)
    }

    override fun getItemCount(): Int = coupons.size

    class CouponViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(
            data: AvailableCouponsModel.Data,
            onUseNowClick: ((AvailableCouponsModel.Data) -> Unit)?
        ) {
            tv_label.text = data.label
            tv_title.text = data.title

            // The date is parsed as yyyy-MM-dd, so the expiry counts from the start of that day. A
            // null end_at, or a null parse result, leaves the expiry text empty.
            val endDate = data.end_at?.toCalendar("yyyy-MM-dd")?.time
            tv_expiry.text = if (endDate != null) formatExpiry(endDate) else ""

            // Built on its first use, which is the Glide call just below, and rebuilt on each
            // bind.
            val requestOption by lazy {
                RequestOptions().placeholder(R.drawable.ic_placeholder)
            }

            Glide.with(itemView).load(data.image).apply(requestOption).into(iv_image)

            // Each bind sets a new listener that replaces the old one. A recycled row therefore
            // reports its current coupon.
            tv_use_now.setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(v: View?) {
                    Logger.log("Check")
                    onUseNowClick?.invoke(data)
                }
            })
        }

        @SuppressLint("DefaultLocale")
        private fun formatExpiry(endTime: Date): String {
            val now = currentDate()
            // Values below 1e12 are treated as seconds. For example, 1_700_000_000 becomes
            // 1_700_000_000_000 ms, while 1_700_000_000_000 is left as it is.
            val endTimeMs = if (endTime.time < 1_000_000_000_000L) {
                endTime.time * 1000 // detik ke milidetik
            } else {
                endTime.time
            }

            // A past expiry gives a negative diff, which falls into the first branch.
            val diff = endTimeMs - now.time

            // Branches are checked in order and use integer division. A diff of 90_000 gives
            // "Expiring soon", 1_800_000 gives "Expiring in 30 minutes", 5_400_000 gives "Expiring
            // in hour", 36_000_000 gives "Expiring in 10 hours", and 169_200_000 (47 h) gives
            // "Expiring in 1 days".
            return when {
                diff < 60_000 -> "Expiring soon" // < 1 menit
                diff < 2 * 60_000 -> "Expiring soon" // < 2 menit
                diff < 60 * 60 * 1000 -> "Expiring in ${diff / (60_000)} minutes"
                diff < 2 * 60 * 60 * 1000 -> "Expiring in hour" // < 2 hours
                diff < 24 * 60 * 60 * 1000 -> "Expiring in ${diff / (60 * 60 * 1000)} hours"
                else -> "Expiring in ${diff / (24 * 60 * 60 * 1000)} days"
            }
        }

        /**
         * Reads the device clock. It is kept separate from formatExpiry, which calls it once per
         * format.
         */
        fun currentDate(): Date = Calendar.getInstance().time
    }
}
