/*
 * Shows the name of each ListItem in an item_view_list row. It keeps its own list: setItems
 * replaces the contents and redraws every row, and getItem maps a clicked position back to its
 * item.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R

class ListNameAdapter : RecyclerView.Adapter<ListNameAdapter.ListNameViewHolder>() {

    /**
     * A private copy, so later changes to the caller's list stay hidden until setItems is called
     * again.
     */
    private val items = ArrayList<ListItem>()

    override fun onBindViewHolder(holder: ListNameViewHolder, position: Int) {
        val item = items[position]
        holder.listName.text = item.name
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListNameViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_list, parent, false)
        return ListNameViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun getItem(position: Int): ListItem {
        // Throws IndexOutOfBoundsException for a position outside 0 until getItemCount().
        return items[position]
    }

    fun setItems(list: List<ListItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    data class ListItem(
        var id: Int? = 0,
        var name: String? = ""
    ) {
        override fun toString(): String {
            return "Data(list_id=$id, list_name=$name)"
        }
    }

    class ListNameViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        val listName: TextView = itemview.findViewById(R.id.list_name)
    }
}
