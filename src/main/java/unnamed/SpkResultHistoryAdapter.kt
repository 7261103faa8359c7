/*
 * Shows History entries as a vertical timeline, each row with a circle indicator, a connecting
 * line, title, description, date and time. updateItems replaces the backing list and asks the
 * RecyclerView to redraw every row. Binding checks whether a row is the last one, so the final
 * entry gets its own circle drawable and title colour and has its line indicator hidden. Date and
 * time text are both derived from the same History.date, formatted separately by StringUtils.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import id.co.sellara.mitsubishimotors.features.spktracker.model.History

class SpkResultHistoryAdapter : RecyclerView.Adapter<SpkResultHistoryAdapter.HistoryViewHolder>() {

    /**
     * Backing list read by getItemCount and onBindViewHolder; updateItems is the path that also
     * notifies the adapter.
     */
    val items = ArrayList<History>()

    /**
     * A null list leaves the current items unchanged, yet notifyDataSetChanged still runs and
     * rebinds every visible row.
     */
    fun updateItems(list: List<History>?){
        list?.let{
            items.clear()
            items.addAll(it)
        }

        notifyDataSetChanged()
    }

    /**
     * With three items only position 2 is last; the emptiness check keeps an empty list from
     * matching position -1.
     */
    fun isLastPosition(position: Int) = items.isNotEmpty() && items.size - 1 == position

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        // Last-row styling depends on position, so a row that stops being last only changes when
        // it is rebound, which the full notify in updateItems ensures.
        holder.bind(items[position], isLastPosition(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        return HistoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_history_vertical, parent, false))
    }

    override fun getItemCount(): Int = items.size

    inner class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val circleIndicator: View = itemView.findViewById(R.id.circle_indicator)
        val lineIndicator: View = itemView.findViewById(R.id.line_indicator)
        val titleView: TextView = itemView.findViewById(R.id.tv_title_information)
        val descriptionView: TextView = itemView.findViewById(R.id.tv_description_information)
        val dateView: TextView = itemView.findViewById(R.id.tv_date_information)
        val timeView: TextView = itemView.findViewById(R.id.tv_time_information)
        val context = itemView.context

        /**
         * Both branches set the circle, title colour and line visibility, because recycled holders
         * keep styling from their previous row.
         */
        fun bind(data: History, isLastPosition: Boolean) {
            if (isLastPosition) {
                circleIndicator.setBackgroundResource(R.drawable.circleIndicatorLast)
                titleView.setTextColor(ContextCompat.getColor(context, R.color.titleLast))
                lineIndicator.hide()
            } else {
                circleIndicator.setBackgroundResource(R.drawable.circleIndicator)
                titleView.setTextColor(ContextCompat.getColor(context, R.color.title))
                lineIndicator.show()
            }

            titleView.text = data.title
            descriptionView.text = data.description
            dateView.text = StringUtils.formatDate(data.date)
            timeView.text = StringUtils.formatTime(data.date)
        }

    }

}
