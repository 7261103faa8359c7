/*
 * Lists vehicle accessories from a submitted list, showing each one's title, formatted price and
 * selection state. Checkbox taps go to a single listener as an accessory id plus the requested new
 * state. The adapter never changes an item itself. Whoever owns the list must apply the change and
 * submit a new list, which AccessoriesDiffCallback compares by id and then by equals to decide
 * which rows to rebind.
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
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.VehicleAccessoriesModel
import java.text.DecimalFormat

class AccessoriesAdapter : ListAdapter<VehicleAccessoriesModel.AccessoriesData, AccessoriesAdapter.AccessoriesViewHolder>(AccessoriesDiffCallback()) {

    /**
     * Null until setOnSelectionListener is called; taps before then are dropped by the safe calls
     * below.
     */
    private var selectionListener: ((Int, Boolean) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccessoriesViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return AccessoriesViewHolder(
            layoutInflater.inflate(
                R.layout.accessories_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: AccessoriesViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    fun setOnSelectionListener(listener: (Int, Boolean) -> Unit) {
        selectionListener = listener
    }

    inner class AccessoriesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: VehicleAccessoriesModel.AccessoriesData) {
            itemView.apply {
                findViewById<TextView>(R.id.titleText).text = item.title

                // With a comma grouping separator, a price of 1500000 formats as "Rp 1,500,000"
                // and the replace turns it into "Rp 1.500.000".
                val formatter = DecimalFormat("Rp #,###")
                findViewById<TextView>(R.id.priceText).text =
                    formatter.format(item.price).replace(",", ".")

                findViewById<CheckBox>(R.id.cb_selected).isChecked = item.isSelected
                // The listener keeps the item bound here, so after a rebind it reports against the
                // latest item's isSelected.
                findViewById<CheckBox>(R.id.cb_selected).setOnClickListener(CheckBoxClickListener(item, this@AccessoriesAdapter))
            }
        }

        inner class CheckBoxClickListener(private val item: VehicleAccessoriesModel.AccessoriesData, private val adapter: AccessoriesAdapter): SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                // Sends the opposite of the item's stored isSelected, not the checkbox's own
                // state, so an unselected item reports true and a selected one reports false.
                if (item.isSelected) {
                    adapter.selectionListener?.invoke(item.id, false)
                } else {
                    adapter.selectionListener?.invoke(item.id, true)
                }
            }

        }
    }

    class AccessoriesDiffCallback : DiffUtil.ItemCallback<VehicleAccessoriesModel.AccessoriesData>() {
        override fun areItemsTheSame(
            oldItem: VehicleAccessoriesModel.AccessoriesData,
            newItem: VehicleAccessoriesModel.AccessoriesData
        ): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: VehicleAccessoriesModel.AccessoriesData,
            newItem: VehicleAccessoriesModel.AccessoriesData
        ): Boolean {
            return oldItem == newItem
        }
    }
}
