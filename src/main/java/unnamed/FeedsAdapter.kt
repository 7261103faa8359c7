/*
 * Shows feed items as fixed-width cards in a RecyclerView. Each row's size and styling are set
 * once, when its holder is created, and binding only fills the title and image for the position.
 * The image height is derived from the given width at a 16:9 ratio. listFeeds is read as given,
 * and the adapter sends no change notifications.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.home.model.FeedsItemModel

/**
 * itemWidth is assigned directly as the layout width of the container and image, so it is a pixel
 * value.
 */
class FeedsAdapter(val context: Context, private val itemWidth : Int, val listFeeds : List<FeedsItemModel>
) : RecyclerView.Adapter<FeedsAdapter.FeedsViewHolder>(){

    /**
     * Reads straight from listFeeds, so a position outside 0 until size throws
     * IndexOutOfBoundsException.
     */
    fun getItem(pos: Int): FeedsItemModel = listFeeds[pos]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedsViewHolder {
        val v = LayoutInflater.from(this.context).inflate(
            R.layout.item_feeds_home,
            parent, false
        )
        val vh = FeedsViewHolder(v)
        // Styling runs here rather than in onBindViewHolder, so it runs once per holder, and
        // recycled holders keep it across rebinds.
        this.setupItemLayout(vh)
        return vh
    }

    private fun setupItemLayout(holder: FeedsViewHolder) {
        var width = itemWidth
        // Integer arithmetic truncates: a width of 320 gives 320 * 9 / 16 = 180, and a width of
        // 100 gives 56.
        var gbHeight = width * 9 / 16
        holder.container.layoutParams.height = LayoutSizes.wrapContent
        holder.container.layoutParams.width = width
        val cv = holder.cardView
        // Below API 21, CardView adds inner padding so content clears the rounded corners; turning
        // that off lets the image reach the card edges.
        if (Build.VERSION.SDK_INT < 21) {
            cv.setPreventCornerOverlap(false)
        }
        cv.radius = 10f
        ViewCompat.setElevation(cv, 3f)
        cv.layoutParams.width = LayoutSizes.wrapContent
        cv.layoutParams.height = LayoutSizes.wrapContent
        val iv = holder.imageView
        iv.layoutParams.width = width
        iv.layoutParams.height = gbHeight
        val title = holder.titleView
        title.maxLines = 2
        title.ellipsize = TextUtils.TruncateAt.END
        title.textSize = 13f
        title.applyCustomFont()
        ViewUtils.applyTextColor(title, R.color.black)
        val subdes = holder.subtitleView
        subdes.textSize = 11f
        subdes.gravity = Gravity.START
        ViewUtils.applyTextColor(subdes, R.color.superDarkGray)
    }

    /**
     * Sets only title and photo; sizes, fonts and colors come from setupItemLayout.
     */
    override fun onBindViewHolder(holder: FeedsAdapter.FeedsViewHolder, position: Int) {
        val item = listFeeds[position]
        holder.titleView.text = item.title
        holder.imageView.loadImage(item.photo)
    }


    override fun getItemCount(): Int {
        return listFeeds.size
    }

    /**
     * Looks up each view once per holder. Every id must exist in item_feeds_home, because the
     * properties are non-null and a missing view fails construction.
     */
    class FeedsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: ConstraintLayout = itemView.findViewById(R.id.clItem)
        val cardView: CardView = itemView.findViewById(R.id.cvItem)
        val titleView: TextView = itemView.findViewById(R.id.tvItemTitle)
        val imageView: ImageView = itemView.findViewById(R.id.ivItemImage)
        val subtitleView: TextView = itemView.findViewById(R.id.tvItemSubTitle)
    }

}
