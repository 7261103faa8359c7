/*
 * Shows a fixed list of MenuItem2 entries in a RecyclerView, one row per entry, all inflated from
 * the same layout. Binding copies each entry's click listener, text and optional icon into the
 * row, looked up by position. The adapter only reads the list and never changes it.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class MenuAdapter(
        val context: Context,
        val menuItems: List<MenuItem2>
) : RecyclerView.Adapter<MenuAdapter.MenuViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        // Passing false for attachToRoot lets the RecyclerView add the row itself, while the
        // parent still supplies its layout params.
        val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.seq_custom_item_permintaan,
                parent,
                false
        )
        return MenuViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        holder.root.setOnClickListener(menuItems[position].onClickListener)
        holder.titleView.text = menuItems[position].text
        // The icon is a drawable resource id, drawn to the left of the title at its intrinsic
        // size.
        menuItems[position].icon?.let {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, it),
                    null,
                    null,
                    null
            )
        }
    }

    override fun getItemCount() = menuItems.size

    inner class MenuViewHolder(val root: View) : RecyclerView.ViewHolder(root) {
        val titleView: TextView = root.findViewById(R.id.text)
    }
}
