package unnamed

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.spktracker.model.StatusX

class TimelineViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    private val circleIndicator: View = itemView.findViewById(R.id.circle_indicator)
    private val lineIndicator1: View = itemView.findViewById(R.id.line_indicator1)
    private val lineIndicator2: View = itemView.findViewById(R.id.line_indicator2)
    private val tvOrderQty: TextView = itemView.findViewById(R.id.tv_order_qty)
    private val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
    /**
     * Kept so that every colour lookup in bind resolves against the item view's context.
     */
    private val context: Context = itemView.context

    fun bind(
        data: StatusX,
        isLast: Boolean,
        isFirst: Boolean,
    ) {
        // Status is matched as an exact string: only "complete" and "active" are special, and any
        // other value, including other casing, gets the inactive style.
        when (data.status) {
            "complete" -> {
                lineIndicator1.setBackgroundColor(ContextCompat.getColor(context, R.color.completed))
                circleIndicator.setBackgroundResource(R.drawable.circleCompleted)
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.completed))
            }
            "active" -> {
                // An active step shows its incoming line as completed and its outgoing line as
                // inactive, and it colours the title with the active colour.
                lineIndicator1.setBackgroundColor(ContextCompat.getColor(context, R.color.completed))
                lineIndicator2.setBackgroundColor(ContextCompat.getColor(context, R.color.inactive))
                circleIndicator.setBackgroundResource(R.drawable.circleActive)
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.active))
            }
            else -> {
                lineIndicator1.setBackgroundColor(ContextCompat.getColor(context, R.color.inactive))
                lineIndicator2.setBackgroundColor(ContextCompat.getColor(context, R.color.inactive))
                circleIndicator.setBackgroundResource(R.drawable.circleInactive)
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.inactive))
            }
        }

        // These run after the colour branch, so a line can be coloured but still hidden when the
        // row is at either end of the list.
        if (isLast) lineIndicator2.makeInvisible() else lineIndicator2.show()
        if (isFirst) lineIndicator1.makeInvisible() else lineIndicator1.show()
        tvTitle.text = data.title
        // The quantity is shown with an "x" suffix, so 3 becomes "3x".
        tvOrderQty.text = "${data.quantity}x"
    }
}
