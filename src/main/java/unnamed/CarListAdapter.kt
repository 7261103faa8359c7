/*
 * Backs the catalogue grid with its own list, which setItems replaces wholesale before redrawing
 * every row; each row is inflated from item_car and filled by the view holder.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarModel

/** The car catalogue's grid: each model's photo and name. */
class CarListAdapter(private val context: Context?) : RecyclerView.Adapter<CarListAdapter.CarViewHolder>() {

    private val items = mutableListOf<CarModel.Data>()

    /**
     * The data is copied in, so later changes to the caller's list show only after another
     * setItems call.
     */
    fun setItems(data: List<CarModel.Data>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's live list rather than a copy, so its contents change on the next
     * setItems.
     */
    fun getItems(): List<CarModel.Data> = items

    /**
     * A null context falls back to the RecyclerView's own context.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CarViewHolder(LayoutInflater.from(context ?: parent.context).inflate(R.layout.item_car, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: CarViewHolder, position: Int) = holder.bind(items[position])

    class CarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: CarModel.Data) {
            itemView.findViewById<ImageView>(R.id.image).loadImageWithOptions(item.photo)
            itemView.findViewById<TextView>(R.id.title).text = item.brand_name
        }
    }
}
