/*
 * Shows a list of car highlight rows, each with an image, a title and an HTML-formatted
 * description. setItems replaces the backing list and redraws every row. onCreateViewHolder
 * inflates the highlight layout for each row, and onBindViewHolder hands the item at that position
 * to the holder, which fills its views through a lookup cache kept per holder.
 */
package unnamed

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarDetailModel

class CarHighlightsAdapter :
    RecyclerView.Adapter<CarHighlightsAdapter.HighlightViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): HighlightViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.highlight,
                parent, false
            )
        return HighlightViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(
        holder: HighlightViewHolder,
        position: Int
    ) {
        holder.bind(items[position])
    }

    /**
     * getItemCount reads this list's size, so the rows on screen match it only after a notify call
     * such as the one in setItems.
     */
    val items = mutableListOf<CarDetailModel.HighlightsInfo>()

    fun setItems(
        data: List<CarDetailModel.HighlightsInfo>
    ) {
        // Clearing first makes the list equal data rather than growing it: 3 old items followed by
        // 2 new ones leave 2 rows.
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    inner class HighlightViewHolder(
        val containerView: View
    ) : RecyclerView.ViewHolder(containerView) {
        /**
         * The cache lives as long as the holder, so each id is searched once even when the holder
         * is recycled for other positions.
         */
        var viewCache: MutableMap<Int, View> = LinkedHashMap()

        /**
         * Each cast assumes the layout has that id with that view type; a missing id makes the
         * lookup return null and the cast throws.
         */
        fun bind(
            item: CarDetailModel.HighlightsInfo
        ) {
            (findCachedViewById(
                R.id.image
            ) as ImageView).loadImageWithOptions(
                item.photo
            )
            (findCachedViewById(
                R.id.title
            ) as TextView).text = item.title
            (findCachedViewById(
                R.id.desc
            ) as TextView).text = Html.fromHtml(item.desc)

        }

        // Looks a child view up once and keeps it by id for later binds.
        fun findCachedViewById(id: Int): View? {
            var view = viewCache[id]
            if (view == null) {
                view = containerView.findViewById(id)
                // A failed lookup is not stored, so a missing id is searched again on every call.
                if (view != null) {
                    viewCache[id] = view
                }
            }
            return view
        }
    }
}
