/*
 * Keeps its own copy of the accessory rows, which setItems replaces as a whole. Each row is bound
 * into the shared highlight layout, and the row's views are looked up again on every bind.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarDetailModel
import java.text.NumberFormat
import java.util.Locale

/** The car detail's accessories: photo, title, part number and price in rupiah. */
class AccessoryAdapter(private val context: Context?) : RecyclerView.Adapter<AccessoryAdapter.ViewHolder>() {

    private val items = mutableListOf<CarDetailModel.Accessory>()

    /**
     * The list is cleared before adding so the new data replaces the old rather than being
     * appended. No diff is computed, so every row is redrawn.
     */
    fun setItems(data: List<CarDetailModel.Accessory>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Uses the parent's context when the adapter was given none.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context ?: parent.context).inflate(R.layout.highlight, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<ImageView>(R.id.image).loadImageWithOptions(item.photo)
        holder.itemView.findViewById<TextView>(R.id.title).text = item.title
        // Part number and price share one text view on two lines. The Indonesian number format
        // groups thousands with dots, so 250000 shows as "Rp 250.000".
        holder.itemView.findViewById<TextView>(R.id.desc).text =
            "${item.part_number}\nRp ${NumberFormat.getNumberInstance(Locale("in", "ID")).format(item.price)}"
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
