/*
 * Displays menu entries in a RecyclerView, each row inflated from the menu_remove layout with an
 * image loaded through Glide and a name label. Lists handed to submitList are diffed with
 * MenuDiffCallback, so only rows whose entries changed are rebound.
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

class FavoriteMenuAdapter : ListAdapter<MenuObject, FavoriteMenuAdapter.MenuViewHolder>(MenuDiffCallback()) {

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val currentItem = getItem(position)
        holder.bind(currentItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.menu_remove, parent, false)
        return MenuViewHolder(view)
    }

    inner class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: MenuObject) {
            // Views are looked up on every bind rather than cached in the holder, and the image is
            // loaded asynchronously into the row's image view.
            Glide.with(itemView.context).load(item.image)
                    .into(itemView.findViewById<ImageView>(R.id.iv_menu))

            itemView.findViewById<TextView>(R.id.tv_menu).text = item.name
        }
    }

    class MenuDiffCallback : DiffUtil.ItemCallback<MenuObject>() {
        /**
         * Entries count as the same row when their ids match; only then is areContentsTheSame
         * asked, and it compares with MenuObject's equals to decide whether the row must be
         * rebound.
         */
        override fun areItemsTheSame(oldItem: MenuObject, newItem: MenuObject): Boolean = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: MenuObject, newItem: MenuObject): Boolean = oldItem == newItem
    }
}
