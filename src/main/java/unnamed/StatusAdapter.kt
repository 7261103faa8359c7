/*
 * Shows a list of StatusX entries as a timeline in a RecyclerView. updateData replaces the whole
 * list and redraws every row. While binding, isFirst and isLast tell each row where it sits in the
 * list.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.spktracker.model.StatusX

internal class StatusAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays the same list object; updateData clears it and refills it in place.
     */
    private var items: MutableList<StatusX> = mutableListOf()

    fun updateData(data: List<StatusX>) {
        items.clear()
        items.addAll(data)
        // Full refresh, so every visible row rebinds after any change.
        notifyDataSetChanged()
    }

    fun isLast(position: Int): Boolean {
        // With three items only position 2 is last; an empty list has no last row.
        return items.isNotEmpty() && items.size - 1 == position
    }

    fun isFirst(position: Int): Boolean {
        // Checks only the position, so it is true for 0 even when the list is empty; with one
        // item, position 0 is both first and last.
        return position == 0
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // a fresh binder is created over the recycled item view
        TimelineViewHolder(holder.itemView).bind(items[position], isLast(position), isFirst(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_list_status, parent, false)
        return TimelineViewHolder(view)
    }

}
