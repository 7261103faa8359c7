/*
 * Backs a RecyclerView of spare-part rows. setItems and addItems keep a full list and a displayed
 * list in step, while filter rebuilds the displayed list from the full one by matching titles
 * without regard to case. Each bind fills one inflated item_spare_part row. Every change redraws
 * the whole list through notifyDataSetChanged, and positions always index the displayed list.
 */
package unnamed

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import id.co.sellara.mitsubishimotors.features.sparepart.model.SparePartModel.Data

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_spare_part.*

class SparePartAdapter : RecyclerView.Adapter<SparePartAdapter.SparePartViewHolder>() {
    // The only list read by getItemCount, getItem and binding, so positions follow the current
    // filter.
    private val displayedItems: MutableList<Data> = ArrayList()
    // The unfiltered copy. filter reads it but never changes it, so an empty query can restore
    // every item.
    private val allItems: MutableList<Data> = ArrayList()
    
    fun setItems(items: List<Data>) {
        displayedItems.clear()
        displayedItems.addAll(items)
        allItems.clear()
        allItems.addAll(items)
        
        notifyDataSetChanged()
    }
    
    // Appends to both lists without reapplying the last query, so new items show even if their
    // titles would not match it.
    fun addItems(newItem: List<Data>) {
        displayedItems.addAll(newItem)
        allItems.addAll(newItem)
        notifyDataSetChanged()
    }
    
    fun getItem(i: Int): Data {
        return displayedItems[i]
    }
    
    override fun onBindViewHolder(holder: SparePartViewHolder, i: Int) {
        holder.bind(displayedItems[i])
    }
    
    override fun getItemCount(): Int {
        return displayedItems.size
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): SparePartViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_spare_part, parent, false)
        return SparePartViewHolder(view)
    }
    
    // Example: with titles "Oil Filter" and "Brake Pad", q "FIL" keeps only "Oil Filter", because
    // both sides are lower-cased; an empty q shows every item.
    fun filter(q: String) {
        displayedItems.clear()
        if (q.length > 0) {
            val items = ArrayList<Data>()
            allItems.forEach {
                // Title and query are both lower-cased; a null title never matches.
                if (it.title?.toLowerCase()?.contains(q.toLowerCase()) ?: false) {
                    items.add(it)
                }
            }
            displayedItems.addAll(items)
        } else {
            displayedItems.addAll(allItems)
        }
        notifyDataSetChanged()
    }
    
    class SparePartViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(data: Data) {
            tvTitlePart.text = data.title
            tvSKUPart.text = data.part_code
            tvCurrentPricePart.text = data.strike_price
            // Adds the strike-through bit with or, so the view's other paint flags are kept.
            tvCurrentPricePart.paintFlags = tvCurrentPricePart.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            
            // Null fields clear the text explicitly, so a recycled row does not keep the previous
            // item's value.
            data.current_price?.let {
                tvCurrentPricePartInfo.setHtml(it)
            } ?: run { tvCurrentPricePartInfo.text = "" }
            
            data.description?.let {
                tvDescPart.setHtml(it.replace("table placeholder", ""))
            } ?: run { tvDescPart.text = "" }
            
            // Runs only while the marker is still shown, so the HTML that setHtml applied is kept.
            if (tvDescPart.text.contains("table placeholder")) {
                tvDescPart.text = tvDescPart.text.toString().replace("table placeholder", "")
            }
            
            sparepart_item_image.loadImageWithOptions(data.photo)
            // The same drawable is used while loading and on failure
            val placeholder = R.drawable.img_placeholder
            // centerCrop fills the image view and crops whatever overflows it.
            Glide.with(sparepart_item_image.context)
                .load(data.photo)
                .apply(RequestOptions().centerCrop().placeholder(placeholder).error(placeholder))
                .into(sparepart_item_image)
        }
    }
}
