/*
 * Shows feed items in a RecyclerView, each row with a title, a date and a photo. The adapter keeps
 * one mutable list. onCreateViewHolder inflates a row and wraps it in a FeedViewHolder, and
 * onBindViewHolder passes the item at a position to that holder's bind. updateFeeds and clearFeeds
 * replace or empty the list in place and then redraw every row.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import id.co.sellara.mitsubishimotors.features.feednews.model.ItemFeedModel

class FeedAdapter(private val context: Context, listFeeds: MutableList<ItemFeedModel>)
    : RecyclerView.Adapter<FeedAdapter.FeedViewHolder>() {

    /**
     * Holds the caller's list by reference, not a copy, so updateFeeds and clearFeeds change the
     * list passed to the constructor.
     */
    private val feeds: MutableList<ItemFeedModel> = listFeeds

    override fun onBindViewHolder(holder: FeedViewHolder, position: Int) {
        holder.bind(feeds[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val borderView = LayoutInflater.from(context)
            .inflate(R.layout.itemList, parent, false)
        return FeedViewHolder(borderView)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateFeeds(newItem: MutableList<ItemFeedModel>) {
        feeds.clear()
        feeds.addAll(newItem)
        // Redraws all rows because the whole list was replaced.
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun clearFeeds() {
        feeds.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = feeds.size

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    fun getFeed(position: Int): ItemFeedModel {
        return feeds[position]
    }

    class FeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is looked up once per holder and reused on every rebind.
         */
        private val titleView: TextView = itemView.findViewById(R.id.title)
        private val dateView: TextView = itemView.findViewById(R.id.date)
        private val photoView : ImageView = itemView.findViewById(R.id.photo)

        fun bind(feed: ItemFeedModel) {
            titleView.text = feed.title
            dateView.text = feed.date

            // Glide loads the photo asynchronously, centre-cropped into the ImageView, and
            // replaces any earlier load on a recycled view.
            Glide.with(photoView.context)
                .load(feed.photo)
                .apply(RequestOptions.centerCropTransform())
                .into(photoView)
        }
    }
}
