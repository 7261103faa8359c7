/*
 * Shows repair modules in a RecyclerView, one row each with a description and a checkbox. Lists
 * are given through ListAdapter's submitList and diffed by ServiceTypeDiffCallback. A tap never
 * changes item.isSelected. It reports the item's id and the opposite of isSelected to the listener
 * set with setOnItemCheckedListener. The caller must submit updated items for the checkbox and the
 * data to stay in step.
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
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel

class ServiceRecommendationAdapter :
    ListAdapter<RTBServiceTypeResultModel.PerbaikanModule, ServiceRecommendationAdapter.ServiceTypeViewHolder>(ServiceTypeDiffCallback()) {

    /**
     * Stays null until setOnItemCheckedListener is called, so taps before that report nothing.
     */
    private var listener: ((Int, Boolean) -> Unit)? = null

    inner class ServiceTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: RTBServiceTypeResultModel.PerbaikanModule) {
            itemView.findViewById<TextView>(R.id.tvDescription).text = item.kind_description
            // Each bind sets the box from item.isSelected, so a recycled row shows the bound
            // item's state rather than a leftover tap.
            itemView.findViewById<CheckBox>(R.id.cb_selected).isChecked = item.isSelected

            itemView.findViewById<CheckBox>(R.id.cb_selected).setSafeOnClickListener {
                // Items with a null id report nothing. Example: a selected item with id 5 sends
                // (5, false), and an unselected one sends (5, true).
                if (item.isSelected) {
                    item.id?.let { listener?.invoke(it, false) }
                } else {
                    item.id?.let { listener?.invoke(it, true) }
                }
            }
        }
    }

    class ServiceTypeDiffCallback : DiffUtil.ItemCallback<RTBServiceTypeResultModel.PerbaikanModule>() {
        /**
         * Uses the model's own equals, so any changed field in a row with the same id causes a
         * rebind.
         */
        override fun areContentsTheSame(
            oldItem: RTBServiceTypeResultModel.PerbaikanModule,
            newItem: RTBServiceTypeResultModel.PerbaikanModule
        ): Boolean = oldItem == newItem

        /**
         * Rows match by id alone, so two items that both have a null id count as the same item.
         */
        override fun areItemsTheSame(
            oldItem: RTBServiceTypeResultModel.PerbaikanModule,
            newItem: RTBServiceTypeResultModel.PerbaikanModule
        ): Boolean = oldItem.id == newItem.id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceTypeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_service_type, parent, false)
        return ServiceTypeViewHolder(view)
    }

    override fun onBindViewHolder(holder: ServiceTypeViewHolder, position: Int) {
        val currentItem = getItem(position)
        holder.bind(currentItem)
    }

    fun setOnItemCheckedListener(listener: (Int, Boolean) -> Unit) {
        this.listener = listener
    }
}
