/*
 * Shows accessory items in a RecyclerView, each row with a title, a formatted price and a
 * checkbox. The adapter never changes isSelected itself: a click only reports the item's id and
 * the opposite of its state to the listener, so the list must be resubmitted with new states for
 * rows to rebind.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.CarAccessoriesResultModel.Data
import java.text.DecimalFormat

class SelectableAccessoryAdapter : ListAdapter<Data, SelectableAccessoryAdapter.AccessoryViewHolder>(AccessoryDiffCallback()) {

    /**
     * Stays null until setSelectionListener is called, and clicks before then are dropped.
     */
    private var selectionListener: ((Int, Boolean) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccessoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_accessory_selected, parent, false)
        return AccessoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: AccessoryViewHolder, position: Int) {
        holder.bindItem(getItem(position))
    }

    fun setSelectionListener(listener: (id: Int, isSelected: Boolean) -> Unit) {
        this.selectionListener = listener
    }

    // ViewHolder
    inner class AccessoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItem(item: Data) {
             val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
            tvTitle.text = item.title
            // Set price
            val tvPrice = itemView.findViewById<TextView>(R.id.tv_price)
            // With comma grouping, 150000 gives Rp 150,000, and the replace turns it into Rp
            // 150.000.
            val formatter = DecimalFormat("Rp #,###")
            val formattedPrice = formatter.format(item.price).replace(",", ".")
            tvPrice.text = formattedPrice

            itemView.findViewById<CheckBox>(R.id.cb_selected).apply {
                // Set from item.isSelected on each bind, so a recycled row shows the bound item's
                // state.
                isChecked = item.isSelected

                setOnClickListener(ClickListener(item, this@SelectableAccessoryAdapter))
            }
        }
    }

    // SafeClickListener
    private class ClickListener(
        private val item: Data, private val adapter: SelectableAccessoryAdapter
    ) : SafeClickListener() {

        /**
         * Items with a null id are ignored, and the id is converted with toInt.
         */
        override fun onThrottledClick(view: View) {
            // Report the item id with the inverted selection state.
            item.id?.let { id -> adapter.selectionListener?.invoke(id.toInt(), !item.isSelected) }
        }
    }

    // DiffUtil.ItemCallback
    class AccessoryDiffCallback : DiffUtil.ItemCallback<Data>() {
        /**
         * Rows are matched by id, while areContentsTheSame compares whole items with equals to
         * decide whether a matched row rebinds.
         */
        override fun areItemsTheSame(oldItem: Data, newItem: Data): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Data, newItem: Data): Boolean {
            return oldItem == newItem
        }
    }
}
