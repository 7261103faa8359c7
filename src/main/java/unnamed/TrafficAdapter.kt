/*
 * Renders the list passed in at construction; there is no setter to replace it. Each holder's view
 * is built in code, as a vertical LinearLayout holding three TextViews, with no layout inflation.
 */
package unnamed

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.feednews.model.TrafficModel

/** The traffic-update posts: for each, the poster's name and handle, the time and the text. */
class TrafficAdapter(private val items: List<TrafficModel.Data>) : RecyclerView.Adapter<TrafficAdapter.TrafficViewHolder>() {

    class TrafficViewHolder(val layout: LinearLayout) : RecyclerView.ViewHolder(layout) {
        /**
         * The order of these addView calls sets the rows from top to bottom: name, then time, then
         * text.
         */
        val name = TextView(layout.context).also { layout.addView(it) }
        val time = TextView(layout.context).also { layout.addView(it) }
        val text = TextView(layout.context).also { layout.addView(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TrafficViewHolder(LinearLayout(parent.context).apply { orientation = LinearLayout.VERTICAL })

    override fun onBindViewHolder(holder: TrafficViewHolder, position: Int) {
        val item = items[position]
        // A null name or handle becomes empty text; for example, name "Ana" with no screen_name
        // shows "Ana @".
        holder.name.text = "${item.name.orEmpty()} @${item.screen_name.orEmpty()}"
        holder.time.text = item.created_at_format
        holder.text.text = item.full_text
    }

    override fun getItemCount() = items.size
}
