/*
 * RecyclerView adapter that shows a nullable list of strings, one text row each. A null list
 * yields zero rows, so no holder is bound. Each holder finds its text view through the container
 * view it keeps.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_string.*

class RepairKindAdapter(private val items: List<String>?) : RecyclerView.Adapter<RepairKindAdapter.StringViewHolder>() {
    // LayoutContainer lets the synthetic itemText lookup resolve against containerView and cache
    // the view per holder.
    class StringViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(data: String) {
            itemText.text = data
        }
    }


    override fun onBindViewHolder(holder: StringViewHolder, position: Int) {
        // get still throws for an index outside the list, so positions must match getItemCount.
        items?.get(position)?.let { item ->
            holder.bind(item)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StringViewHolder {
        return StringViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.stringItem, parent, false))
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }
}
