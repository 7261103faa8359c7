/*
 * Shows a selectable list of car accessories. The ListAdapter diffs each submitted list with the
 * callback below, and each holder fills in a checkbox title, a Glide-loaded image and a formatted
 * price. Toggling the checkbox writes the choice straight into the item's isSelected field.
 * Because the selection lives on the model objects, whoever submitted the list reads the picked
 * accessories from those same objects.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.CarAccessoriesResultModel
import java.text.DecimalFormat

class CarAccessoriesAdapter : ListAdapter<CarAccessoriesResultModel.Data, CarAccessoriesAdapter.CarAccessoryViewHolder>( CarAccessoryDiffCallback()){


    override fun onBindViewHolder(holder: CarAccessoryViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Matches rows by id, then compares whole items through the model's equals to decide whether a
     * matched row needs rebinding.
     */
    class CarAccessoryDiffCallback : DiffUtil.ItemCallback<CarAccessoriesResultModel.Data>() {

        override fun areItemsTheSame(oldItem: CarAccessoriesResultModel.Data, newItem: CarAccessoriesResultModel.Data): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: CarAccessoriesResultModel.Data, newItem: CarAccessoriesResultModel.Data): Boolean {
            return oldItem == newItem
        }
    }



    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CarAccessoryViewHolder {

        return CarAccessoryViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.carAccessory,parent,false)

        )
    }



    inner class CarAccessoryViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        val itemRoot: View = itemView

        private fun onSelectionChanged(item: CarAccessoriesResultModel.Data, b: CompoundButton, isChecked: Boolean) {
            item.isSelected = isChecked
        }

        fun bind(item: CarAccessoriesResultModel.Data) {
            itemView.findViewById<CheckBox>(R.id.carCheckbox).text = item.title

            Glide.with(itemView.context)
                .load(item.image)
                .into(itemView.findViewById<ImageView>(R.id.carImage))


            // Groups thousands. Where the locale's grouping separator is a comma, a price of
            // 1500000 becomes "Rp 1,500,000", and the replace below turns it into "Rp 1.500.000".
            val format = DecimalFormat("Rp #,###")
            val sub = format.format(item.price)
            itemView.findViewById<TextView>(R.id.carPrice).text = sub?.replace(
                ",",
                ".", ignoreCase = false
            )

            // A recycled holder still carries the listener of its previous item
            itemView.findViewById<CheckBox>(R.id.carCheckbox).setOnCheckedChangeListener(null)
            itemView.findViewById<CheckBox>(R.id.carCheckbox).isChecked = item.isSelected

            // The new listener captures the item from this bind, so a toggle only updates the row
            // that is now shown.
            itemView.findViewById<CheckBox>(R.id.carCheckbox).setOnCheckedChangeListener { compoundButton, b ->
                onSelectionChanged(item, compoundButton, b)
            }

        }
    }



}
