/*
 * Shows a mutable list of dealers in a RecyclerView, one inflated row per item, with text, type
 * icon, distance, picture and favourite icon filled by the holder's bind. A favourite tap first
 * reports the dealer id and current flag to the favourite listener, then flips the icon and sends
 * an updated copy through the data listener, which replaces the list item and rebinds that row.
 * The add, clear and replace methods mutate the list passed to the constructor.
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

import java.math.RoundingMode

class DealerAdapter(
    val dealerData: ArrayList<DealerModel.Data>,
    context: Context?
) :
    RecyclerView.Adapter<DealerAdapter.DealerViewHolder>() {

    /**
     * Read only when a holder is created, so set it before rows are created; holders made earlier
     * keep null.
     */
    private var favoriteListener: ((Int, Boolean) -> Unit)? = null

    fun addDealers(it: List<DealerModel.Data>) {
        dealerData.addAll(it)
        notifyDataSetChanged()
    }
    fun clearDealers(){
        dealerData.clear()
        notifyDataSetChanged()
    }
    fun getDealer(position: Int): DealerModel.Data {
        return dealerData[position]
    }

    override fun onBindViewHolder(holder: DealerViewHolder, position: Int) {
        if (holder is DealerBinder) {
            holder.bind(dealerData[position])
            // Each bind installs a listener that overwrites the item at this position with the
            // copy from a favourite tap and rebinds the row, so the list holds the favourite
            // state.
            holder.setDataListener {
                dealerData[position] = it
                notifyItemChanged(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DealerViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view: View = layoutInflater.inflate(R.layout.p, parent, false)
        return DealerViewHolder(view, favoriteListener)
    }

    override fun getItemCount(): Int = dealerData.size

    fun setFavoriteListener(itemFavorite: (Int, Boolean) -> Unit) {
        this.favoriteListener = itemFavorite
    }

    fun replaceDealers(newItem: List<DealerModel.Data>) {
        dealerData.clear()
        dealerData.addAll(newItem)
        notifyDataSetChanged()
    }

    class DealerViewHolder(
        val containerView: View,
        private val favoriteListener: ((Int, Boolean) -> Unit)?
    ) : RecyclerView.ViewHolder(containerView), DealerBinder {

        /**
         * Set by the adapter on every bind; called with the toggled copy of the dealer.
         */
        private var dataListener: ((DealerModel.Data) -> Unit)? = null
        private val viewCache: MutableMap<Int, View> = mutableMapOf()

        override fun setDataListener(data: ((DealerModel.Data) -> Unit)) {
            dataListener = data
        }

        class FavoriteClickListener(
            private val dealer: DealerModel.Data,
            private val favorite: FavoriteFlag,
            private val holder: DealerViewHolder
        ) : ClickThrottleListener() {
            /**
             * Reports the flag before it is flipped, so the listener gets true when a favourite is
             * being removed.
             */
            override fun onThrottledClick(v: View?) {
                dealer.run {
                    holder.favoriteListener?.invoke(dealer_id!!, is_favorite)

                    // Flips the FavoriteFlag and the favourite icon to the opposite of the bound
                    // value.
                    if (!is_favorite!!) {
                        favorite.value = true
                        (holder.findItemView(R.id.I) as ImageView)
                            .setImageResource(R.drawable.j)
                    } else {
                        favorite.value = false
                        (holder.findItemView(R.id.I) as ImageView)
                            .setImageResource(R.drawable.i)
                    }
                    holder.dataListener?.invoke(dealer.copy(is_favorite = favorite.value))
                }
            }
        }

        override fun bind(dealer: DealerModel.Data) {
            (findItemView(R.id.X) as TextView).text = dealer.nickname
            (findItemView(R.id.W) as TextView).text = dealer.name
            (findItemView(R.id.u) as TextView).text = dealer.address
            (findItemView(R.id.w) as TextView).text = dealer.dealer_type

            // Example: a Double distance of 1234.5 becomes 1.2345, rounds up to 1.24 and shows as
            // "1.24 km"; a null distance shows "0.0 km".
            val distance = dealer.distance?.div(1000)?.toString()?.toBigDecimal()
                ?.setScale(2, RoundingMode.UP)
                ?: 0.0
            val textDistance = "$distance km"
            (findItemView(R.id.R) as TextView).text = textDistance

            // Types other than these clear the icon.
            when (dealer.dealer_type) {
                "1S" -> {
                    (findItemView(R.id.L) as ImageView)
                        .setImageResource(R.drawable.f)
                }
                "2S" -> {
                    (findItemView(R.id.L) as ImageView)
                        .setImageResource(R.drawable.h)
                }
                "3S/BC", "3S" -> {
                    (findItemView(R.id.L) as ImageView)
                        .setImageResource(R.drawable.g)
                }
                else -> (findItemView(R.id.L) as ImageView).setImageDrawable(null)
            }

            // Any type containing BC shows this badge, so "3S/BC" gets both the 3S icon and the
            // badge, while an unlisted "2S/BC" gets only the badge.
            if (dealer.dealer_type?.contains("BC") == true) {
                (findItemView(R.id.b) as ImageView).show()
            } else {
                (findItemView(R.id.b) as ImageView).hide()
            }

            (findItemView(R.id.v) as TextView).text = dealer.dealer_status
            (findItemView(R.id.I) as ImageView).show()
            if (dealer.is_favorite!!) {
                (findItemView(R.id.I) as ImageView)
                    .setImageResource(R.drawable.j)
            } else {
                (findItemView(R.id.I) as ImageView)
                    .setImageResource(R.drawable.i)
            }

            // A fresh flag per bind; only the listener created here writes it.
            val po = FavoriteFlag()
            (findItemView(R.id.I) as ImageView)
                .setOnClickListener(FavoriteClickListener(dealer, po, this))

            Glide.with(containerView).load(dealer.picture)
                .into(findItemView(R.id.M) as ImageView)
        }

        /**
         * Looks in the per-holder cache first; only non-null findViewById results are cached, so a
         * missing id is searched again each time and the casts at call sites then fail.
         */
        fun findItemView(id: Int): View? {
            return viewCache[id] ?: containerView.findViewById<View>(id)?.also {
                viewCache[id] = it
            }
        }
    }
}
