/*
 * Shows ThematicModel.Event cards in a horizontal strip. setItems and setEvents both clear the
 * list, refill it and redraw every row. onCreateViewHolder inflates with the constructor's context
 * and pins each card's width to itemWidth. Binding fills the title, the sub-title and the image
 * from the event at that position.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.home.model.ThematicModel

/**
 * Cards of the thematic UI's events on the home screen: image, title and sub-title, each
 * itemWidth pixels wide.
 */
class TorhAdapter(private val context: Context, private val itemWidth: Int) :
    RecyclerView.Adapter<TorhAdapter.TorhViewHolder>() {

    private val events = mutableListOf<ThematicModel.Event>()

    /** Replaces the cards; null shows none. */
    fun setItems(items: List<ThematicModel.Event>?) {
        events.clear()
        // With null, the list stays empty after the clear.
        items?.let { events.addAll(it) }
        notifyDataSetChanged()
    }

    fun setEvents(items: List<ThematicModel.Event>?) = setItems(items)

    /**
     * The position must lie in 0 until getItemCount(), or the list throws.
     */
    fun getItem(position: Int): ThematicModel.Event = events[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TorhViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_feeds_home, parent, false)
        // Because inflate is given the parent without attaching, layoutParams is already set here.
        // The card's width becomes itemWidth pixels, whatever width the layout itself declares.
        view.layoutParams.width = itemWidth
        return TorhViewHolder(view)
    }

    override fun onBindViewHolder(holder: TorhViewHolder, position: Int) {
        val item = events[position]
        holder.titleView.text = item.title
        holder.subtitleView.text = item.sub_title
        holder.imageView.loadImage(item.image)
    }

    override fun getItemCount(): Int = events.size

    class TorhViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tvItemTitle)
        val subtitleView: TextView = itemView.findViewById(R.id.tvItemSubTitle)
        val imageView: ImageView = itemView.findViewById(R.id.ivItemImage)
    }
}
