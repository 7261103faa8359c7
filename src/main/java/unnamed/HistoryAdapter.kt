/*
 * Shows order-history statuses in a RecyclerView, giving each row a fixed status label chosen by
 * its position. The list is only ever replaced or cleared as a whole, each time followed by a full
 * refresh.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.spktracker.model.HistoryStatusX

class HistoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<HistoryStatusX>()
    /**
     * Labels are indexed by row position. The last two entries are equal, and onBindViewHolder
     * gives every row past the sixth that same "Selesai" label.
     */
    private val statusLabels = listOf("Pesanan Mobil Diterima", "Pesanan Mobil Sedang Diproses", "Mobil Anda Siap Dikirim", "Mobil Sudah Diterima", "Selesai", "Selesai")

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }
    fun setItems(searchResult: List<HistoryStatusX>) {
        items.clear()
        items.addAll(searchResult)
        notifyDataSetChanged()
    }
    fun isLastItem(position: Int): Boolean {
        Logger.log("data history = %s",items.size)
        // True only for the final row. The emptiness check keeps an empty list (size 0, so size -
        // 1 is -1) from matching position -1.
        return items.isNotEmpty() && items.size -1 == position
    }


    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        HistoryViewHolder(holder.itemView).bind(item, isLastItem(position),if (position < 6 )statusLabels[position] else "Selesai")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.historyStatusItem, parent, false)
        return HistoryViewHolder(view);
    }
}
