/*
 * Displays a possibly null list of strings, one per row in the item_vendor layout, with a null
 * list shown as zero rows.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_vendor.*

class StringListAdapter(private val items: List<String>?) : RecyclerView.Adapter<StringListAdapter.StringViewHolder>() {

    override fun onBindViewHolder(holder: StringViewHolder, position: Int) {
        // getItemCount returns 0 for a null list, so binding only runs when items exist; the safe
        // calls skip binding otherwise.
        items?.get(position)?.let { holder.bind(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StringViewHolder {
        return StringViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_vendor, parent, false))
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    // Implementing LayoutContainer lets the synthetic vendor_name reference resolve against
    // containerView with a cached lookup.
    class StringViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(data: String) {
            vendor_name.text = data
        }
    }
}
