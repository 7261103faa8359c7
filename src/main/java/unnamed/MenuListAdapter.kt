/*
 * Renders home menu entries in a RecyclerView; each row shows a title, an icon loaded with Glide
 * and a "new" badge. As a ListAdapter, it receives whole lists through submitList. DiffUtil,
 * driven by MenuItemDiffCallback, works out which rows changed, and onBindViewHolder then passes
 * each changed entry to MenuViewHolder.bind.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import id.co.sellara.mitsubishimotors.features.home.model.MenuObject

class MenuListAdapter :
        ListAdapter<MenuObject, MenuListAdapter.MenuViewHolder>(MenuItemDiffCallback()) {

    class MenuItemDiffCallback : DiffUtil.ItemCallback<MenuObject>() {
        /**
         * A matching id marks the same row, so an edited entry is updated in place instead of
         * being removed and reinserted.
         */
        override fun areItemsTheSame(oldItem: MenuObject, newItem: MenuObject): Boolean {
            return oldItem.id == newItem.id
        }

        /**
         * Relies on MenuObject's equals; a row whose old and new items compare equal is not
         * rebound.
         */
        override fun areContentsTheSame(oldItem: MenuObject, newItem: MenuObject): Boolean {
            return oldItem == newItem
        }
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val menuItem = getItem(position)
        holder.bind(menuItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val menuView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_menu, parent, false)
        return MenuViewHolder(menuView)
    }

    inner class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: MenuObject) {
                itemView.findViewById<TextView>(R.id.tv_title).text = item.name
            // The more-menu entry ignores item.image and always shows the bundled icon.
            if (item.isMoreMenu) {
                Glide.with(itemView.context)
                        .load(R.drawable.ic_more_menu)
                        .into(itemView.findViewById<ImageView>(R.id.iv_icon))
            } else {
                Glide.with(itemView.context)
                        .load(item.image)
                        .into(itemView.findViewById<ImageView>(R.id.iv_icon))
            }

            // Set on every bind, because a recycled row would otherwise keep the previous item's
            // badge.
            itemView.findViewById<ImageView>(
                    R.id.iv_new
            ).visibility = if (item.isNewMenu) View.VISIBLE else View.GONE
        }
    }
}
