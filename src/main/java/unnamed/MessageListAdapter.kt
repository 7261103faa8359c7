/*
 * Shows message strings in the order they were added. addMessages appends to the list and redraws
 * all rows. Every row inflates item_opponent and is bound through CarouselViewHolder with the
 * click listener held at bind time.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject

class MessageListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val messages = mutableListOf<String>()
    private var onItemClickListener: ((JSONObject) -> Unit)? = null

    fun addMessages(newMessage: ArrayList<String>) {
        messages.addAll(newMessage)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (JSONObject) -> Unit) {
        this.onItemClickListener = listener
    }

    override fun getItemCount(): Int = messages.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each bind wraps the holder's itemView in a new CarouselViewHolder. A listener set
        // through setOnItemClickListener therefore reaches only rows bound after it was set.
        CarouselViewHolder(holder.itemView).bind(messages[position], onItemClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CarouselViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_opponent, parent, false))
    }
}
