/*
 * The adapter keeps no selection state of its own: each chip's look comes from its model's
 * isChecked, and the owner submits a new list to change it. DiffUtil matches rows by tenor value
 * and redraws a row when the old and new models are not equal.
 */
package unnamed

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.AngsuranModel

/**
 * The tenor choices of the credit simulation (12, 24, ... months), one chip each; the checked one is shown selected.
 * A tap hands the row's position to the listener, which checks or unchecks the models and refreshes the list.
 */
class AngsuranAdapter : ListAdapter<AngsuranModel, AngsuranAdapter.AngsuranViewHolder>(DiffCallback()) {

    /**
     * Null until setOnItemClick is called, so taps before then are ignored.
     */
    private var onItemClick: ((Int) -> Unit)? = null

    fun setOnItemClick(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AngsuranViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_angsuran, parent, false))

    override fun onBindViewHolder(holder: AngsuranViewHolder, position: Int) = holder.bind(getItem(position))

    inner class AngsuranViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: AngsuranModel) {
            itemView.findViewById<TextView>(R.id.tv_angsuran).apply {
                // The value is shown with the word for months, so a value of 12 becomes "12
                // Bulan".
                text = "${item.value} Bulan"
                isSelected = item.isChecked
                setTypeface(null, if (item.isChecked) Typeface.BOLD else Typeface.NORMAL)
            }
            itemView.setOnClickListener {
                // The position is read when the row is tapped, not when it is bound. NO_POSITION,
                // meaning a row being removed or not yet laid out, is dropped, so the listener
                // only gets valid indexes.
                bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { onItemClick?.invoke(it) }
            }
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<AngsuranModel>() {
        override fun areItemsTheSame(oldItem: AngsuranModel, newItem: AngsuranModel) = oldItem.value == newItem.value
        override fun areContentsTheSame(oldItem: AngsuranModel, newItem: AngsuranModel) = oldItem == newItem
    }
}
