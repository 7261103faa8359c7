package unnamed

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.spktracker.model.HistoryStatusX

/** The order tracker's history of one vehicle is HistoryAdapter's list of its steps. */
typealias HistoryStatusAdapter = HistoryAdapter

/**
 * One step of a vehicle's order history (HistoryAdapter's row): the step's label, what happened and when. The last
 * step is marked as the current one and has no line to a next step.
 */
class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val circleIndicator: View = itemView.findViewById(R.id.circle_indicator)
    private val lineIndicator: View = itemView.findViewById(R.id.line_indicator)
    private val titleView: TextView = itemView.findViewById(R.id.tv_title_information)
    private val descriptionView: TextView = itemView.findViewById(R.id.tv_description_information)
    private val dateView: TextView = itemView.findViewById(R.id.tv_date_information)
    private val timeView: TextView = itemView.findViewById(R.id.tv_time_information)

    fun bind(item: HistoryStatusX, isLast: Boolean, label: String) {
        val context = itemView.context
        circleIndicator.setBackgroundResource(if (isLast) R.drawable.circleIndicatorLast else R.drawable.circleIndicator)
        titleView.setTextColor(ContextCompat.getColor(context, if (isLast) R.color.titleLast else R.color.title))
        if (isLast) lineIndicator.hide() else lineIndicator.show()
        titleView.text = label
        descriptionView.text = item.description_conversion.ifEmpty { item.description }
        dateView.text = StringUtils.formatDate(item.date)
        timeView.text = StringUtils.formatTime(item.date)
    }
}
