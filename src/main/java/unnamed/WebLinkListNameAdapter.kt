/*
 * Shows a list of names in a RecyclerView, one item_view_list row per ListItem. The adapter keeps
 * its own mutable list, filled only through setItems, and each row displays only listName.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class WebLinkListNameAdapter : RecyclerView.Adapter<WebLinkListNameAdapter.ListNameViewHolder>() {
    private val items = mutableListOf<ListItem>() // Ini yang bisa diupdate langsung

    /**
     * Copies the given elements into the adapter's list, so later changes to the caller's list are
     * not seen, then redraws every row.
     */
    fun setItems(list: List<ListItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Positions outside 0 until the item count throw IndexOutOfBoundsException.
     */
    fun getItem(position: Int): ListItem = items[position]
    data class ListItem(
        var listId: Int? = 0,
        var listName: String? = "",
    )
    class ListNameViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        val nameView: TextView = itemview.findViewById(R.id.list_name)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListNameViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_view_list, parent, false)
        return ListNameViewHolder(view)
    }

    override fun onBindViewHolder(holder: ListNameViewHolder, position: Int) {
        // A null listName leaves the row's text empty.
        holder.nameView.text = items[position].listName
    }

    override fun getItemCount(): Int = items.size
}
