/*
 * Feeds a RecyclerView of BetterModeHomeModel items, drawing position 0 as a header banner and
 * every later position as a card. The adapter owns the list: setItems replaces it and appendItems
 * extends it, and each is followed by a full notifyDataSetChanged. onCreateViewHolder styles the
 * text views once per holder. onBindViewHolder then picks an image or text-only card body, sizes
 * the row from containerWidth, and attaches a click handler that passes the bound item to the
 * listener from setOnItemClickListener.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.home.model.BetterModeHomeModel
import org.sufficientlysecure.htmltextview.HtmlTextView

class BetterModeAdapter(
    private val context: Context, private val containerWidth: Int
) : RecyclerView.Adapter<BetterModeAdapter.BetterModeViewHolder>() {

    /**
     * Backing list; only setItems and appendItems change it, and getItemCount reads its size.
     */
    private val items = mutableListOf<BetterModeHomeModel>()
    /**
     * Stays null until setOnItemClickListener is called, so clicks before then do nothing because
     * of the safe call.
     */
    private var listener: ((BetterModeHomeModel) -> Unit)? = null

    fun setOnItemClickListener(listener: (BetterModeHomeModel) -> Unit) {
        this.listener = listener
    }

    /**
     * Keeps the existing items and adds to the end, so passing the same list twice shows
     * duplicates.
     */
    fun appendItems(newItems: List<BetterModeHomeModel>) {
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Clears before adding, so an empty list leaves the adapter with no rows.
     */
    fun setItems(items: List<BetterModeHomeModel>) {
        this.items.clear()
        this.items.addAll(items)

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BetterModeViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_home_better_mode, parent, false)
        // Styling runs once per created holder rather than on every bind, and recycled holders
        // keep it.
        val holder = BetterModeViewHolder(view)
        styleTextViews(holder)
        return holder
    }

    override fun onBindViewHolder(
        holder: BetterModeViewHolder, position: Int
    ) {
        val item = items[position]

        // A null fields, a null or empty id, or the literal text "null" falls through to the
        // text-only card.
        if (!item.fields?.previewImageId.isNullOrEmpty() && item.fields?.previewImageId != "null") {
            holder.ownerName.text = item.owner?.name.orEmpty()
            holder.previewImage.visibility = View.VISIBLE
            holder.previewImage.loadImageWithOptions(
                item.fields?.previewImageId
            )
            holder.description.visibility = View.GONE
            holder.cardView.background.setTint(ContextCompat.getColor(context, R.color.white_A700))
        } else {
            holder.previewImage.visibility = View.GONE
            holder.cardView.background.setTint(ContextCompat.getColor(context, R.color.cardColor))
            holder.description.setHtml(item.shortContent.orEmpty())
            holder.ownerName.text = item.owner?.name.orEmpty()
            holder.description.visibility = View.VISIBLE
        }

        // Each branch sets every visibility both ways because holders are recycled between
        // position 0 and other rows. Leaving one out would carry the previous row's state over.
        if (position == 0) {
            holder.headerLayout.visibility = View.VISIBLE
            holder.cardView.visibility = View.GONE
            holder.ownerName.visibility = View.GONE
            holder.dateText.visibility = View.GONE

            // The header is three quarters of the container wide: a containerWidth of 1080 gives
            // 810, and the banner below gets half of that, 405.
            val width = containerWidth * 3 / 4

            // Set root size
            holder.root.layoutParams.height = LayoutSizes.wrapContent
            holder.root.layoutParams.width = width

            // Set headerLayout size
            holder.headerLayout.layoutParams.height = LayoutSizes.wrapContent
            holder.headerLayout.layoutParams.width = width

            // Set bannerImage size
            holder.bannerImage.layoutParams.height = width / 2
            holder.bannerImage.layoutParams.width = width
        } else {
            holder.headerLayout.visibility = View.GONE
            holder.cardView.visibility = View.VISIBLE
            holder.ownerName.visibility = View.VISIBLE
            holder.dateText.visibility = View.VISIBLE
            holder.root.setBackgroundResource(R.drawable.bg_card_like)

            // Integer division truncates, so a containerWidth of 1080 gives 1080 * 9 / 16 = 607,
            // not 607.5.
            val height = containerWidth * 9 / 16 // Ratio 16:9

            // Set root layout size
            holder.root.layoutParams.height = LayoutSizes.wrapContent
            holder.root.layoutParams.width = containerWidth

            // Set cardView size
            holder.cardView.layoutParams.width = containerWidth
            holder.cardView.layoutParams.height = height
        }

        // A new handler is attached on each bind, so it captures the item now at this position,
        // not the one a recycled holder showed before.
        holder.root.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                listener?.invoke(item)
            }
        })
    }

    /**
     * Sets fixed sizes, line limits and colours on the owner and date text only.
     */
    private fun styleTextViews(holder: BetterModeViewHolder) {
        val width = containerWidth
        val height = width * 9 / 25
        Logger.log("cek width = %s", width)
        Logger.log("cek height = %s", height)

        holder.ownerName.apply {
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            textSize = 13f
            applyCustomFont()
            ViewUtils.applyTextStyle(this, R.color.base_txt_bold)
        }

        holder.dateText.apply {
            textSize = 11f
            setGravity(Gravity.START)
            ViewUtils.applyTextStyle(this, R.color.base_txt_regular)
        }
    }

    /**
     * Looks up each child once when the holder is created; cardView is the view with id
     * previewImageLayout.
     */
    class BetterModeViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val root = v.findViewById<ConstraintLayout>(R.id.root)
        val cardView = v.findViewById<CardView>(R.id.previewImageLayout)
        val ownerName = v.findViewById<TextView>(R.id.ownerName)
        val previewImage = v.findViewById<ImageView>(R.id.previewImage)
        val dateText = v.findViewById<TextView>(R.id.dateText)
        val description = v.findViewById<HtmlTextView>(R.id.description)
        val headerLayout = v.findViewById<LinearLayout>(R.id.headerLayout)
        val bannerImage = v.findViewById<ImageView>(R.id.bannerImage)
    }
}
