/*
 * Binds one dealer record to a list row: text fields, a type icon, a badge, group visibility, a
 * favorite toggle and a picture loaded with Glide. Views are reached through synthetic properties
 * on containerView, so bind must run before the row is shown. A favorite click first reports the
 * dealer id and its previous flag to onFavoriteChanged. It then passes a copy with the flipped
 * flag to the listener set through setDataListener.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel.Data
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_dealer.*
import java.math.RoundingMode

class DealerViewHolder2(
    override val containerView: View,
    private val showFavorite: Boolean,
    private val onFavoriteChanged: ((Int, Boolean) -> Unit)?
) : RecyclerView.ViewHolder(containerView), LayoutContainer, DealerBinder {

    /**
     * Stays null until setDataListener is called; until then, favorite clicks only swap the icon
     * and call onFavoriteChanged.
     */
    private var dataListener: ((Data) -> Unit)? = null

    override fun bind(dealer: Data) {
        dealerNameTextView.text = dealer.nickname
        dealerAreaTextView.text = dealer.name
        dealerAddressTextView.text = dealer.address
        dealerTypeTextView.text = dealer.dealer_type
        // Distance is divided by 1000 and scaled to two decimals, rounding up; a null distance
        // shows 0.0 km.
        dealerDistanceTextView.text =
                "${dealer.distance?.div(1000)?.toBigDecimal()?.setScale(2, RoundingMode.UP) ?: 0.0} km"

        // 3S/BC uses the 3S icon; any other type, including null, clears the image.
        when (dealer.dealer_type) {
            "1S" -> dealerTypeImageView.setImageResource(R.drawable.ic_dealer_1s)
            "2S" -> dealerTypeImageView.setImageResource(R.drawable.ic_dealer_2s)
            "3S", "3S/BC" -> dealerTypeImageView.setImageResource(R.drawable.ic_dealer_3s)
            else -> dealerTypeImageView.setImageDrawable(null)
        }

        // A null type counts as not containing BC, so the badge is hidden.
        if (dealer.dealer_type?.contains("BC") == true) item_dealer_bc.show()
        else item_dealer_bc.hide()

        if (dealer.type == "posko-mudik") group_non_posko.hide()
        else group_non_posko.show()

        dealerOpenStatusTextView.text = dealer.dealer_status

        if (showFavorite) {
            item_dealer_favorite.show()

            if (dealer.is_favorite) item_dealer_favorite.setImageResource(R.drawable.ic_favorite_full)
            else item_dealer_favorite.setImageResource(R.drawable.ic_favorite_border)

            // A new holder is made on each bind, so the flag set in the click listener never
            // carries over to a later dealer bound to this row.
            val clickState = object {
                var changed = false
            }

            item_dealer_favorite.setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(v: View) {
                    val id = dealer.dealer_id
                    // dealer is the snapshot captured at bind and is not changed here, so the
                    // branch below flips relative to the bound value.
                    onFavoriteChanged?.invoke(id, dealer.is_favorite)

                    if (!dealer.is_favorite) {
                        clickState.changed = true
                        item_dealer_favorite.setImageResource(R.drawable.ic_favorite_full)
                    } else {
                        clickState.changed = false
                        item_dealer_favorite.setImageResource(R.drawable.ic_favorite_border)
                    }

                    // Passes a copy with the flipped flag; for example, a dealer bound as favorite
                    // produces a copy with is_favorite = false.
                    dataListener?.invoke(
                        dealer.copy(
                            is_favorite = clickState.changed
                        )
                    )
                }
            })
        } else {
            item_dealer_favorite.hide()
        }


        // Loads the picture again on every bind, center-cropped into imageView, with the request
        // tied to containerView.
        Glide.with(containerView)
            .load(dealer.picture)
            .apply(RequestOptions().centerCrop())
            .into(imageView)
    }

    override fun setDataListener(listener: (data: Data) -> Unit) {
        this.dataListener = listener
    }


}
