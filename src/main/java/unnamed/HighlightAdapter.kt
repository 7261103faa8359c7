/*
 * Holds a list of car highlights and binds each one to a row of the highlight layout, showing its
 * photo and title. setItems replaces the whole list and redraws every row, and a row tap goes to
 * the listener set by setOnHighlightClickListener.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarDetailModel

/** The gallery tab's highlights (photo and title); a tap reports the row's position. */
class HighlightAdapter(private val context: Context?) : RecyclerView.Adapter<HighlightAdapter.ViewHolder>() {

    private val items = mutableListOf<CarDetailModel.Highlight>()
    /**
     * Shaped like AdapterView's item-click callback; the adapter always passes null for the
     * AdapterView.
     */
    private var listener: ((AdapterView<*>?, View?, Int, Long) -> Unit)? = null

    fun setItems(data: List<CarDetailModel.Highlight>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself typed as List<Any>, so later setItems calls show through it.
     */
    fun getItems(): List<Any> = items

    fun setOnHighlightClickListener(listener: (AdapterView<*>?, View?, Int, Long) -> Unit) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context ?: parent.context).inflate(R.layout.highlight, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<ImageView>(R.id.image).loadImageWithOptions(items[position].photo)
        holder.itemView.findViewById<TextView>(R.id.title).text = items[position].title
        // adapterPosition is read at tap time, so it follows moves made since binding and can be
        // NO_POSITION (-1) during a change; itemId is NO_ID (-1) unless stable ids are enabled.
        holder.itemView.setOnClickListener { listener?.invoke(null, it, holder.adapterPosition, holder.itemId) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
