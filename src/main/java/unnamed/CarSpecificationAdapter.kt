/*
 * Keeps its own copy of the specification groups and shows only each group's parameter, in the
 * title view of the highlight layout. Taps are passed to a listener set from outside, using the
 * AdapterView click callback.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarDetailModel

/** The car detail's specification groups (one row per parameter); a tap reports the row's position. */
class CarSpecificationAdapter(private val context: Context?) : RecyclerView.Adapter<CarSpecificationAdapter.ViewHolder>() {

    private val items = mutableListOf<CarDetailModel.Spesification>()
    /**
     * Stays null until setOnItemClickListener is called, and taps before then do nothing.
     */
    private var listener: AdapterView.OnItemClickListener? = null

    fun setData(data: List<CarDetailModel.Spesification>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context ?: parent.context).inflate(R.layout.highlight, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.title).text = items[position].parameter
        // The position is read at tap time, so it accounts for moves since binding. No parent view
        // is passed, and itemId is RecyclerView.NO_ID because stable ids are not used.
        holder.itemView.setOnClickListener { listener?.onItemClick(null, it, holder.adapterPosition, holder.itemId) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
