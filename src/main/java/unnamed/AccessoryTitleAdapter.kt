/*
 * Shows a list of plain strings, one per row of the stringItem layout. The list is held by
 * reference, so changes the owner makes to it appear only after the owner notifies this adapter.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

class AccessoryTitleAdapter(
    private val items: MutableList<String>?
) : RecyclerView.Adapter<AccessoryTitleAdapter.StringViewHolder>() {

    /**
     * The holder exposes its root view as containerView to satisfy LayoutContainer. bind looks up
     * the text view on each call.
     */
    class StringViewHolder(
        override val containerView: View
    ) : RecyclerView.ViewHolder(
        containerView
    ),
        LayoutContainer {

        fun bind(data: String) {
            containerView.findViewById<TextView>(R.id.text).text = data
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): StringViewHolder {

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val item = LayoutInflater.from(parent.context)
            .inflate(R.layout.stringItem, parent, false)

        return StringViewHolder(item)
    }

    /**
     * A null list counts as empty, so nothing is drawn.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: StringViewHolder, position: Int) {
        items?.get(position)?.let { data ->
            holder.bind(data)
        }
    }
}
