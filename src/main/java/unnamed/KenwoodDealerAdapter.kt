/*
 * Lists dealers with name, address, type icon, rounded distance, photo and a favorite toggle. The
 * adapter works directly on the ArrayList passed in, so replacing, appending and clearing also
 * change the caller's list. Each bind hands the holder a callback that writes an updated dealer
 * back at that position and refreshes the row. This is how a favorite tap both reaches the
 * favorite listener and is kept in the list.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel
import java.math.BigDecimal
import java.math.RoundingMode

class KenwoodDealerAdapter(
    val dealerData: ArrayList<DealerModel.Data>,
    context: Context
) : RecyclerView.Adapter<KenwoodDealerAdapter.DealerHolder>() {

    /**
     * Each holder captures this when it is created, so it must be set before rows are first
     * created for those rows to use it.
     */
    private var itemFavoriteListener: ((Int, Boolean) -> Unit)? = null
    fun replaceDealers(newItem: List<DealerModel.Data>) {
        dealerData.clear()
        dealerData.addAll(newItem)
        notifyDataSetChanged()
    }

    fun appendDealers(newItems: List<DealerModel.Data>) {
        dealerData.addAll(newItems)
        notifyDataSetChanged()
    }

    fun clearDealers() {
        dealerData.clear()
        notifyDataSetChanged()
    }

    fun getDealer(position: Int): DealerModel.Data = dealerData[position]

    override fun onBindViewHolder(holder: DealerHolder, position: Int) {
        // Always true here, since DealerHolder implements DealerBinder.
        if (holder is DealerBinder) {
            val dealer = dealerData[position]
            holder.bind(dealer)
            // Set again on every bind, so the callback writes to the position of the data the row
            // currently shows.
            holder.setDataListener {
                dealerData[position] = it
                notifyItemChanged(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KenwoodDealerAdapter.DealerHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.itemDealer, parent, false)
        return DealerHolder(view, itemFavoriteListener)
    }

    override fun getItemCount(): Int = dealerData.size

    fun setOnItemFavoriteListener(itemFavorite: (Int, Boolean) -> Unit) {
        itemFavoriteListener = itemFavorite
    }

    class DealerHolder(
        val containerView: View,
        private val favoriteListener: ((Int, Boolean) -> Unit)?
    ) : RecyclerView.ViewHolder(containerView), DealerBinder {

        private var dataListener: ((DealerModel.Data) -> Unit)? = null

        override fun bind(dealer: DealerModel.Data) {
            containerView.findViewById<TextView>(R.id.nickname).text = dealer.nickname
            containerView.findViewById<TextView>(R.id.name).text = dealer.name
            containerView.findViewById<TextView>(R.id.address).text = dealer.address
            containerView.findViewById<TextView>(R.id.dealerType).text = dealer.dealer_type
            // Divides by 1000 and rounds up to two decimals, so a quotient of 1.234 gives 1.24 km;
            // a null distance gives 0.0 km.
            containerView.findViewById<TextView>(R.id.distance).text =
                "${(dealer.distance?.let { BigDecimal((it / 1000).toString()).setScale(2,
                    RoundingMode.UP) } ?: 0.0).toString()} km"

            // Types other than these clear the icon.
            when (dealer.dealer_type) {
                "1S" -> containerView.findViewById<ImageView>(R.id.dealerTypeIcon)
                    .setImageResource(R.drawable.dealerType1s)
                "2S" -> containerView.findViewById<ImageView>(R.id.dealerTypeIcon)
                    .setImageResource(R.drawable.dealerType2s)
                "3S" , "3S/BC" -> containerView.findViewById<ImageView>(R.id.dealerTypeIcon)
                    .setImageResource(R.drawable.dealerType3s)
                else -> containerView.findViewById<ImageView>(R.id.dealerTypeIcon).setImageDrawable(null)
            }

            // Checked separately from the icon choice, so 3S/BC gets both the 3S icon and show()
            // on the bodyCat view.
            if (dealer.dealer_type?.contains("BC") == true)
                containerView.findViewById<ImageView>(R.id.bodyCat).show()
            else
                containerView.findViewById<ImageView>(R.id.bodyCat).hide()

            containerView.findViewById<TextView>(R.id.dealerStatus).text =
                dealer.dealer_status

            // Created fresh on each bind; a click sets it to the opposite of the bound dealer's
            // is_favorite.
            var favoriteFlag = false
            containerView.findViewById<ImageView>(R.id.favorite).apply {
                show()
                setImageResource(
                    if (dealer.is_favorite) (R.drawable.favoriteOn)
                    else (R.drawable.favoriteOff)
                )
            }.setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(view: View) {
                    // The listener gets the dealer id and the favorite state from before this tap.
                    favoriteListener?.invoke(
                        dealer.dealer_id,
                        dealer.is_favorite
                    )
                    if (!dealer.is_favorite) {
                        favoriteFlag = true
                        containerView.findViewById<ImageView>(R.id.favorite).setImageResource(
                            R.drawable.favoriteOn)
                    } else {
                        favoriteFlag = false
                        containerView.findViewById<ImageView>(R.id.favorite).setImageResource(
                            R.drawable.favoriteOff)
                    }

                    // The copy goes through the adapter's callback, which replaces the list entry
                    // and rebinds the row, so the next tap starts from the toggled state.
                    dataListener?.invoke(dealer.copy(is_favorite = favoriteFlag))
                }
            })

            // Glide ties the request to containerView and loads the dealer picture into the
            // picture view.
            Glide.with(containerView)
                .load(dealer.picture)
                .into(containerView.findViewById<ImageView>(R.id.picture))
        }

        /**
         * Stores the callback that the adapter supplies after each bind; the next favorite tap
         * uses it.
         */
        override fun setDataListener(data: ((DealerModel.Data) -> Unit)) = let {
            dataListener = data
        }
    }
}
