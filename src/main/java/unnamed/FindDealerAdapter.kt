/*
 * Shows dealer entries in a RecyclerView, choosing one of two row layouts for each item and
 * letting rows report changed data or favorite toggles. The list is replaced, cleared or extended
 * as a whole, and each change is followed by a full refresh.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel

class FindDealerAdapter(private val showFavorite: Boolean)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    private val items = ArrayList<DealerModel.Data>()

    private var defaultViewType = 0
    private val favoriteViewType = 1

    /**
     * Handed to each holder when it is created, so it must be set before rows are first created
     * for them to receive it.
     */
    private var itemFavoriteListener: ((Int, Boolean) -> Unit)? = null

    fun addItems(newItem: List<DealerModel.Data>) {
        items.addAll(newItem)
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun getItem(position: Int) =  items[position]

    fun setOnItemFavoriteListener(itemFavorite: (Int, Boolean) -> Unit) {
        itemFavoriteListener = itemFavorite
    }

    fun replaceItems(newItem: List<DealerModel.Data>) {
        items.clear()
        items.addAll(newItem)
        notifyDataSetChanged()
    }
    override fun getItemCount() = items.size

    /**
     * Only a type of exactly "default" picks the plain layout. Any other value, null included,
     * picks the favorite layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position].type == "default") {
            defaultViewType
        } else {
            favoriteViewType
        }
    }

    /**
     * Holders that are not DealerBinder are left unbound. Data a row sends back replaces the item
     * at this position, and only that row is redrawn.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is DealerBinder) {
            return
        }

        holder.bind(items[position])
        holder.setDataListener {
            items[position] = it
            notifyItemChanged(position)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == defaultViewType) {
            DealerViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.itemDealer, parent, false),
                showFavorite,
                itemFavoriteListener,
            )
        } else {
            DealerViewHolder2(
                LayoutInflater.from(parent.context).inflate(R.layout.itemDealerFavorite, parent, false),
                showFavorite,
                itemFavoriteListener,
            )
        }
    }
}
