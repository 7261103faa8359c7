/*
 * Shows a growing list of message strings in a RecyclerView, inflating every row from one layout
 * and binding it through ButtonViewHolder. Callers append rows with addMessages, which redraws the
 * whole list, and the current click listener is passed to each row when it is bound.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject

class MessageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val messages: MutableList<String> = mutableListOf()

    var listener: ((JSONObject) -> Unit)? = null

    fun addMessages(newMessage: ArrayList<String>) {
        messages.addAll(newMessage)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (JSONObject) -> Unit) {
        this.listener = listener
    }

    override fun getItemCount(): Int = messages.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A fresh ButtonViewHolder is wrapped around the holder's itemView on each bind instead of
        // casting the holder that onCreateViewHolder returned.
        ButtonViewHolder(holder.itemView).apply {
            bindData(messages[position], listener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message_opponent,
            parent, false)
        return ButtonViewHolder(view)
    }
}
