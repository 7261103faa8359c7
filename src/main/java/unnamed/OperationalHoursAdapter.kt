/*
 * Keeps its own copy of the entries and redraws the whole list on every setItems. Each cell is a
 * centered TextView built in code, with no layout file.
 */
package unnamed

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.dealer.model.OperationalModel

/**
 * A dealer's opening (or service booking) hours on its detail screen: one cell per entry, the day over its hours.
 */
class OperationalHoursAdapter : RecyclerView.Adapter<OperationalHoursAdapter.HourHolder>() {

    private val items = mutableListOf<OperationalModel>()

    class HourHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setItems(newItems: List<OperationalModel>) {
        // Clearing before adding replaces the list instead of appending to it.
        // notifyDataSetChanged then rebinds every cell, since no diff is computed.
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = HourHolder(TextView(parent.context).apply {
        gravity = Gravity.CENTER
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    })

    override fun onBindViewHolder(holder: HourHolder, position: Int) {
        val item = items[position]
        // A null day or hour shows as empty, e.g. day "Monday" with a null hour gives "Monday\n".
        holder.text.text = "${item.day.orEmpty()}\n${item.hour.orEmpty()}"
    }

    override fun getItemCount() = items.size
}
