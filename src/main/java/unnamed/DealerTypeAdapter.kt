/*
 * Lists dealer types as checkable rows and marks one row as checked through a single selected
 * index. replaceItems swaps the whole data set, and each change to selectedPosition redraws every
 * row.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerTypeModel

class DealerTypeAdapter : RecyclerView.Adapter<DealerTypeAdapter.ItemHolder>() {

    val items = mutableListOf<DealerTypeModel.Data>()
    /**
     * NO_POSITION leaves every row unchecked. The setter redraws all rows, so the row that was
     * checked before is cleared without tracking which one it was.
     */
    var selectedPosition = RecyclerView.NO_POSITION
        set(position) {
            field = position
            notifyDataSetChanged()
        }

    class ItemHolder(containerView: View) : RecyclerView.ViewHolder(containerView) {
        val checkedText: CheckedTextView = containerView.findViewById(R.id.checkedText)
    }


    /**
     * An index outside 0 until items.size throws, as with any list.
     */
    fun getItem(position: Int): DealerTypeModel.Data {
        return items[position]
    }

    fun replaceItems(newItem: List<DealerTypeModel.Data>) {
        items.clear()
        items.addAll(newItem)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dealer_type, parent, false)

        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position]

        holder.checkedText.text = item.title

        // Recycled holders keep their old checked state, so each bind must set it. For example,
        // with selectedPosition 2 only row 2 is checked and rows 0, 1 and 3 are unchecked.
        holder.checkedText.isChecked = selectedPosition == position
    }
}
