/*
 * Feeds a RecyclerView with special promo entries, building each row in code rather than from XML:
 * a rounded image sized to 16:9 of the screen width, then a title and a one-line description
 * stacked under it. onCreateViewHolder gives the views the ids that PromoViewHolder then finds
 * with findViewById, so the two must stay in step. onBindViewHolder copies title,
 * short_description and photo from the item at the bound position, and updateItems swaps the whole
 * backing list before a full redraw.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.specialevent.model.SpecialPromoModel
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

/**
 * listpromo is the single backing list for counting, binding and getItem, and updateItems changes
 * it in place, so anyone holding this reference sees the new contents.
 */
class SpecialPromoAdapter(
    val listpromo: MutableList<SpecialPromoModel.Data> = mutableListOf()
) : RecyclerView.Adapter<SpecialPromoAdapter.PromoViewHolder>() {

    /**
     * Precondition: position lies in 0 until getItemCount(); any other value makes the list access
     * throw.
     */
    fun getItem(position: Int): SpecialPromoModel.Data = listpromo[position]


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PromoViewHolder {
        val context = parent.context
        val root = context.createView { h ->
            h.constraintLayout {
                layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                // 16:9 image across the full screen width
                val screenWidth = context.resources.displayMetrics.widthPixels
                // Integer math truncates, so a 1080 px wide screen gives 1080 * 9 / 16 = 607 px.
                // The width comes from the display, not from parent, so a narrower list still gets
                // a screen-based height.
                val imageHeight = (screenWidth * 9 / 16)

                val photo = RoundedImageView(h.ui.ctx).apply {
                    id = R.id.photo
                    cornerRadius = context.dpipx(10)
                    applyCardColor(R.color.cardBackground)
                }.constraintLayoutParams {
                    width = matchParent
                    height = imageHeight
                    topToTop = parentId
                    topMargin = context.dpipx(15)
                }

                + photo

                val title = TextView(h.ui.ctx).apply {
                    typeface = ResourcesCompat.getFont(
                        context,
                        R.font.body
                    )
                    id = R.id.title
                    textSize = 16f
                    applyPrimaryTextStyle()
                    applyCustomFont()
                }.constraintLayoutParams {
                    // matchConstraint together with the start and end links to photo makes the
                    // title exactly as wide as the image, so long titles wrap within it.
                    width = matchConstraint
                    height = wrapContent
                    topToBottom = photo.id
                    topMargin = context.dpipx(8)
                    startToStart = photo.id
                    endToEnd = photo.id
                }

                + title

                val description = TextView(h.ui.ctx).apply {
                    typeface = ResourcesCompat.getFont(
                        context,
                        R.font.body
                    )
                    id = R.id.description
                    textSize = 14f
                    applyTextPadding(context.dpipx(14))
                    // Each row's description stays on one line whatever the length of
                    // short_description.
                    maxLines = 1
                }.constraintLayoutParams {
                    width = matchConstraint
                    height = wrapContent
                    topToBottom = title.id
                    topMargin = context.dpipx(8)
                    startToStart = photo.id
                    endToEnd = photo.id
                }

                + description

            }
        }

        return PromoViewHolder(
            root
        )
    }

    override fun onBindViewHolder(holder: PromoViewHolder, position: Int) {
        val item = listpromo[position]

        holder.titleView.text = item.title
        holder.descriptionView.text = item.short_description
        holder.photoView.loadImage(item.photo)
    }

    fun updateItems(newListpromo: List<SpecialPromoModel.Data>) {
        // Clear then addAll keeps the same list instance; notifyDataSetChanged rebinds every
        // visible row because no per-item diff is computed.
        listpromo.clear()
        listpromo.addAll(newListpromo)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = listpromo.size

    class PromoViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val view: View = itemView

        /**
         * These lookups only succeed because onCreateViewHolder gave the views these exact ids.
         */
        val titleView: TextView =
            itemView.findViewById(R.id.title)

        val descriptionView: TextView =
            itemView.findViewById(R.id.description)

        val photoView: ImageView =
            itemView.findViewById(R.id.photo)
    }

}
