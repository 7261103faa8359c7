/*
 * Shows a list of PlaceResult rows, each with a name and a vicinity line, and reports a tap on a
 * row to one optional listener. setItems replaces the whole list and redraws it.
 * onCreateViewHolder inflates row_location, and onBindViewHolder binds the item at the given
 * position.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

class LocationAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var onItemClickListener: ((PlaceResult) -> Unit)? = null

    private val items = mutableListOf<PlaceResult>()

    /**
     * A null list clears the adapter and leaves it empty rather than keeping the old rows.
     */
    fun setItems(newItems: List<PlaceResult>?) {
        items.clear()
        newItems?.let {
            items.addAll(it)
        }
        // Redraws every row, since no per-item changes are tracked.
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (PlaceResult) -> Unit) {
        onItemClickListener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        val holder = LocationViewHolder(holder.itemView)

        return holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_location, parent, false)
        return LocationViewHolder(view)
    }

    inner class LocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container = itemView.findViewById<ConstraintLayout>(R.id.current_location_container)
        val tvLocationName = itemView.findViewById<TextView>(R.id.tv_location_name)
        val tvLocationDetail = itemView.findViewById<TextView>(R.id.tv_location_detail)

        fun bind(data: PlaceResult) {
            // A null or empty name or vicinity shows "-", so neither line is left blank.
            tvLocationName.text = if (data.name.isNullOrEmpty()) "-" else data.name
            tvLocationDetail.text = if (data.vicinity.isNullOrEmpty()) "-" else data.vicinity

            // A new listener is set on each bind, so a tap reports the item the row shows now.
            // With no listener registered, taps do nothing.
            container.setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(v: View?) {
                    onItemClickListener?.invoke(data)
                }
            })
        }
    }
}
