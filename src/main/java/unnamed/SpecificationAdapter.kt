/*
 * Shows each specification's parameter as one row and reports taps to a single optional listener.
 * setItems replaces the whole list. The RecyclerView the adapter attaches to is remembered so the
 * listener can be given it.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarDetailModel

/** The specification screen's list of parameters; a tap reports (row view, list, position, view type). */
class SpecificationAdapter(private val context: Context?) : RecyclerView.Adapter<SpecificationAdapter.ViewHolder>() {

    val data = mutableListOf<CarDetailModel.Spesification>()
    /**
     * Stays null until setOnItemClickListener is called, so taps do nothing before then.
     */
    private var listener: ((View, RecyclerView?, Int, Int) -> Unit)? = null
    private var list: RecyclerView? = null

    fun setItems(items: List<CarDetailModel.Spesification>) {
        data.clear()
        data.addAll(items)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (View, RecyclerView?, Int, Int) -> Unit) {
        this.listener = listener
    }

    /**
     * Only the most recently attached RecyclerView is kept.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        list = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context ?: parent.context).inflate(R.layout.highlight, parent, false))

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.title).text = data[position].parameter
        // adapterPosition is read at tap time, so the reported position follows later list
        // changes. It can be NO_POSITION.
        holder.itemView.setOnClickListener { listener?.invoke(it, list, holder.adapterPosition, holder.itemViewType) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
