/*
 * Displays FAQ titles in a RecyclerView and filters them by text. allItems holds the full set and
 * items holds what is shown. setItems fills both lists, and filter rebuilds items from allItems.
 * Every change refreshes the whole list.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.faq.model.FaqModel
import java.util.Locale

class FaqAdapter(
    private val context: Context,
    listFaq: MutableList<FaqModel.Data>,
) : RecyclerView.Adapter<FaqAdapter.FaqViewHolder>() {
    /**
     * This is the caller's list itself, not a copy, so clearing or refilling it changes that list
     * too. allItems starts empty, so filter shows nothing until setItems has run.
     */
    private val items = listFaq
    private val allItems = mutableListOf<FaqModel.Data>()
    // True when the last non-empty filter matched nothing
    var noResult = false
        private set


    fun setItems(listFaq: List<FaqModel.Data>) {
        items.clear()
        allItems.clear()
        items.addAll(listFaq)
        allItems.addAll(listFaq)
        notifyDataSetChanged()
    }

    /**
     * Positions index the current, possibly filtered, items. A position outside them throws
     * IndexOutOfBoundsException.
     */
    fun getItem(position: Int): FaqModel.Data {
        return items[position]
    }

    class FaqViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val titleView = itemView.findViewById<TextView>(R.id.title)

        fun bind(item: FaqModel.Data){
            titleView.text = item.title
        }
    }

    override fun onBindViewHolder(holder: FaqViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.items_faq, parent, false)
        return FaqViewHolder(view)
    }

    /**
     * An item matches when its lowercased title or description contains the query. For example,
     * "ganti oli" matches the title "Ganti Oli". When a non-empty query matches nothing, items
     * stays empty and noResult is set.
     */
    fun filter(query: String) {
        items.clear()
        noResult = false

        if (query.isNotEmpty()) {
            val result = allItems.filter { it.title?.lowercase(Locale.getDefault())?.contains(query) == true  || it.description?.lowercase(Locale.getDefault())?.contains(query) == true }
            if (result.isEmpty()) {
                noResult = true
            } else {
                items.addAll(result)
            }
        } else {
            items.addAll(allItems)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
