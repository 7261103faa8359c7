/*
 * Shows service options as checkboxes in a RecyclerView and writes each toggle back into the bound
 * item's isSelected field, so the caller reads selections from the submitted list items.
 * ListAdapter diffs each submitted list with ServiceTypeDiffCallback, matching rows by id and
 * redrawing a row when equals reports a change.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel

class ServiceRecommendationDialogAdapter : ListAdapter<RTBServiceTypeResultModel.PerbaikanModule, ServiceRecommendationDialogAdapter.ServiceTypeViewHolder>(ServiceTypeDiffCallback()){

    override fun onBindViewHolder(holder: ServiceTypeViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceTypeViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.serviceTypeItem, parent, false)
        return ServiceTypeViewHolder(view)
    }

    inner class ServiceTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        private val rootView: View = itemView
        fun bind(item: RTBServiceTypeResultModel.PerbaikanModule){
            itemView.findViewById<CheckBox>(R.id.serviceTypeCheckBox).text = item.kind_description
            // The listener is cleared before isChecked is set; otherwise a recycled row would fire
            // its old listener and overwrite the previous item's selection.
            itemView.findViewById<CheckBox>(R.id.serviceTypeCheckBox).setOnCheckedChangeListener(null)
            itemView.findViewById<CheckBox>(R.id.serviceTypeCheckBox).isChecked = item.isSelected
            itemView.findViewById<CheckBox>(R.id.serviceTypeCheckBox).setOnCheckedChangeListener { compoundButton, checked ->
                onItemCheckChanged(item, compoundButton, checked)
            }
        }

        private fun onItemCheckChanged(item:RTBServiceTypeResultModel.PerbaikanModule, compoundButton: CompoundButton, checked: Boolean) {
            // Mutates the item object itself; because the list holds this same instance, the
            // selection survives scrolling and rebinding.
            item.isSelected = checked
        }
    }

    class ServiceTypeDiffCallback: DiffUtil.ItemCallback<RTBServiceTypeResultModel.PerbaikanModule>() {
        override fun areItemsTheSame(oldItem: RTBServiceTypeResultModel.PerbaikanModule, newItem: RTBServiceTypeResultModel.PerbaikanModule): Boolean {
            // Rows with an equal id count as the same entry, so a changed description is treated
            // as an update instead of a removal plus an insertion.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: RTBServiceTypeResultModel.PerbaikanModule, newItem: RTBServiceTypeResultModel.PerbaikanModule): Boolean {
            return oldItem == newItem
        }

    }
}
