/*
 * Shows MenuObject items in a RecyclerView, each row inflated from item_menu_add with its image
 * loaded by Glide and its name as the title. Lists reach the adapter through ListAdapter's
 * submitList, and MenuDiffCallback lets it work out which rows were added, removed or changed so
 * only those rebind.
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

internal class OtherMenuAdapter :
  ListAdapter<MenuObject, OtherMenuAdapter.MenuViewHolder>(MenuDiffCallback()) {

  override fun onBindViewHolder(
    holder: MenuViewHolder,
    position: Int,
  ) {
    val currentItem = getItem(position)
    holder.bind(currentItem)
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int,
  ): MenuViewHolder {
    val view =
      LayoutInflater.from(parent.context)
        .inflate(R.layout.item_menu_add, parent, false)
    return MenuViewHolder(view)
  }

  internal inner class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(item: MenuObject) {
      itemView.apply {
        Glide.with(context)
          .load(item.image)
          .into(
            itemView.findViewById<ImageView>(R.id.imgMenu),
          )
          itemView.findViewById<TextView>(R.id.tvMenuTitle).text = item.name
      }
    }
  }

  class MenuDiffCallback : DiffUtil.ItemCallback<MenuObject>() {
    /**
     * Matching on id lets DiffUtil treat an edited item as a change to the same row rather than a
     * removal plus an insertion.
     */
    override fun areItemsTheSame(
      oldItem: MenuObject,
      newItem: MenuObject,
    ) = oldItem.id == newItem.id

    /**
     * Relies on MenuObject's equals, so a row rebinds only when that reports a difference.
     */
    override fun areContentsTheSame(
      oldItem: MenuObject,
      newItem: MenuObject,
    ) = oldItem == newItem
  }
}
