/*
 * A RecyclerView adapter for a single-choice list of filter categories, where an "All" entry is
 * always placed before the given items. The choice is stored only as a position. Setting it
 * redraws every row, and binding compares each row index with it to set the check state, text
 * color and check mark. Rows are built in code with Anko, and each holder finds its text view by a
 * shared id.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.sparepart.model.FilterCategoryModel
import org.jetbrains.anko.UI
import org.jetbrains.anko.checkedTextView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.wrapContent

class FilterCategoryAdapter : RecyclerView.Adapter<FilterCategoryAdapter.FilterViewHolder>() {

    private val items = mutableListOf<FilterCategoryModel>()
    /**
     * Positions include the "All" entry, so the default 0 selects it and item n of the list passed
     * to setItems sits at n + 1.
     */
    var selectedPosition: Int = 0
        set(value) {
            field = value
            // A full refresh is needed so the row that was checked before is redrawn unchecked.
            notifyDataSetChanged()
        }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until itemCount.
     */
    fun getItem(i: Int): FilterCategoryModel {
        return items[i]
    }

    override fun onBindViewHolder(holder: FilterViewHolder, i: Int) {
        holder.titleView.text = items[i].title
        if (selectedPosition == i) {
            holder.titleView.isChecked = true
            ViewColors.setTextColor(holder.titleView, R.color.e)
            holder.titleView.setCheckMarkDrawable(R.drawable.c)
        } else {
            holder.titleView.isChecked = false
            ViewColors.setTextColor(holder.titleView, R.color.a)
            // Zero clears the check mark drawable, because recycled rows may still show it.
            holder.titleView.setCheckMarkDrawable(0)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): FilterViewHolder {
        return FilterViewHolder(parent.context.UI {
            relativeLayout {
                layoutParams = RelativeLayout.LayoutParams(matchParent, wrapContent)
                checkedTextView {
                    // FilterViewHolder looks the text view up by this same id, so the two must
                    // match.
                    id = R.menu.e
                    textSize = 14f
                    ViewColors.setTextColor(this, R.color.a)
                    setPadding(context.intDpToPixels(8), context.intDpToPixels(8), context.intDpToPixels(8), context.intDpToPixels(8))
                    isChecked = false
                }.lparams(matchParent, wrapContent)
            }
        }.view)
    }

    /**
     * selectedPosition is not reset here, so if it is beyond the new size, no row shows as
     * checked.
     */
    fun setItems(newItem: List<FilterCategoryModel>) {
        items.clear()
        //hardcode
        items.add(FilterCategoryModel(0, "All"))
        items.addAll(newItem)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class FilterViewHolder(containerView: View) : RecyclerView.ViewHolder(containerView) {
        val titleView = containerView.findViewById<CheckedTextView>(R.menu.e)
    }
}
