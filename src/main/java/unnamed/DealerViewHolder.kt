/*
 * Fills one dealer list row from a DealerModel.Data: text fields, a distance in km, a type icon, a
 * BC badge, a favorite toggle and a photo loaded with Glide. The owner passes a flag that shows or
 * hides the favorite icon, and an optional listener that gets the dealer id and its favorite state
 * from before the click. bind runs for each row it shows. setDataListener stores a callback that
 * gets an updated copy of the dealer after a favorite click.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel

import java.math.BigDecimal
import java.math.RoundingMode

class DealerViewHolder(
    override val containerView: View,
    private val showFavorite: Boolean,
    private val favoriteListener: ((Int, Boolean) -> Unit)?
) : RecyclerView.ViewHolder(containerView), kotlinx.android.extensions.LayoutContainer, DealerBinder {

    /**
     * Null until setDataListener is called; while it is null, favorite clicks still flip the icon
     * but send no updated copy.
     */
    private var dealerCallback: ((DealerModel.Data) -> Unit)? = null

    override fun bind(dealer: DealerModel.Data) {
        containerView.findViewById<TextView>(R.id.item_dealer_nickname).text = dealer.nickname
        containerView.findViewById<TextView>(R.id.item_dealer_name).text = dealer.name
        containerView.findViewById<TextView>(R.id.item_dealer_address).text = dealer.address
        containerView.findViewById<TextView>(R.id.item_dealer_type).text = dealer.dealer_type
        val distanceInMeters = dealer.distance
        // The metres are divided by 1000, and the quotient goes through its string form into a
        // BigDecimal rounded up to two decimals, so 1.2345 becomes 1.24 and the row reads "1.24
        // km"; a null distance gives 0.0, shown as "0.0 km".
        val roundedDistance: Number = distanceInMeters?.let {
            val distanceInKm = it / 1000
            BigDecimal(distanceInKm.toString()).setScale(2, RoundingMode.UP)
        } ?: 0.0
        val distanceText = "$roundedDistance km"
        containerView.findViewById<AppCompatTextView>(R.id.item_dealer_distance).text = distanceText
        // Every branch sets the icon, so a reused row never keeps an earlier dealer's icon;
        // "3S/BC" shares the 3S icon, and any other type, or null, clears it.
        when (dealer.dealer_type) {
            "1S" -> containerView.findViewById<ImageView>(R.id.item_dealer_type_icon).setImageResource(R.drawable.ic_dealer_1s)
            "2S" -> containerView.findViewById<ImageView>(R.id.item_dealer_type_icon).setImageResource(R.drawable.ic_dealer_2s)
            "3S", "3S/BC" -> containerView.findViewById<ImageView>(R.id.item_dealer_type_icon).setImageResource(R.drawable.ic_dealer_3s)
            else -> containerView.findViewById<ImageView>(R.id.item_dealer_type_icon).setImageDrawable(null)
        }
        // The badge shows for any type containing BC, so "3S/BC" gets both the 3S icon and the
        // badge; a null type hides it.
        if (dealer.dealer_type?.contains("BC") == true) {
            containerView.findViewById<ImageView>(R.id.item_dealer_bc).show()
        } else {
            containerView.findViewById<ImageView>(R.id.item_dealer_bc).hide()
        }
        containerView.findViewById<TextView>(R.id.item_dealer_status).text = dealer.dealer_status
        if (showFavorite) {
            containerView.findViewById<ImageView>(R.id.item_dealer_favorite).show()
            if (dealer.is_favorite) {
                containerView.findViewById<ImageView>(R.id.item_dealer_favorite).setImageResource(R.drawable.ic_favorite_active)
            } else {
                containerView.findViewById<ImageView>(R.id.item_dealer_favorite).setImageResource(R.drawable.ic_favorite_inactive)
            }
            var newFavorite = false
            containerView.findViewById<ImageView>(R.id.item_dealer_favorite).setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(v: View) {
                    // The listener gets the state from before the click, while the icon and the
                    // copy sent to dealerCallback take the opposite value, judged from the dealer
                    // captured at this bind.
                    favoriteListener?.invoke(dealer.dealer_id, dealer.is_favorite)
                    if (!dealer.is_favorite) {
                        newFavorite = true
                        containerView.findViewById<ImageView>(R.id.item_dealer_favorite).setImageResource(R.drawable.ic_favorite_active)
                    } else {
                        newFavorite = false
                        containerView.findViewById<ImageView>(R.id.item_dealer_favorite).setImageResource(R.drawable.ic_favorite_inactive)
                    }
                    dealerCallback?.invoke(dealer.copy(is_favorite = newFavorite))
                }
            })
        } else {
            containerView.findViewById<ImageView>(R.id.item_dealer_favorite).hide()
        }
        val img = dealer.picture
        val requestOptions = RequestOptions().centerCrop()
        Glide.with(containerView)
            .load(img)
            .apply(requestOptions)
            .into(containerView.findViewById<ImageView>(R.id.item_dealer_picture))
    }

    override fun setDataListener(data: (DealerModel.Data) -> Unit) {
        dealerCallback = data
    }
}
