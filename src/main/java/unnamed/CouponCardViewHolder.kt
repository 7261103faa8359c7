/*
 * Binds one chat message that holds a carousel of coupon cards. It sets the day header and the
 * sender row with its time, then parses the message's extra payload as JSON and copies its "cards"
 * array of strings into a list. That list is fed to a horizontal RecyclerView through one adapter
 * that each holder keeps, and a card click reaches the caller's callback as a JSONObject.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qiscus.sdk.chat.core.data.model.QiscusComment
import id.co.sellara.mitsubishimotors.base.view.CircleImageView
import org.json.JSONArray
import org.json.JSONObject

class CouponCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val dayView: TextView = itemView.findViewById(R.id.layout_chat_day)
    private val cardsRecyclerView: RecyclerView = itemView.findViewById(R.id.layout_carousel_recyclerView)
    private val avatarView: CircleImageView = itemView.findViewById(R.id.layout_chat_avatar)
    private val nameView: TextView = itemView.findViewById(R.id.layout_chat_name)
    private val timeView: TextView = itemView.findViewById(R.id.layout_chat_time)

    private val recycledViewPool = RecyclerView.RecycledViewPool()

    private val cards = arrayListOf<String>()
    private val adapter = MessageListAdapter()

    fun bind(
        dataMessage: QiscusComment,
        onCardClick: ((JSONObject) -> Unit)?,
        showDay: Boolean,
        hideProfile: Boolean
    ) {

        dayView.text = formatDay(dataMessage.time)
        if (showDay) dayView.show() else dayView.hide()

        // Visibility is set in both directions on every bind because a recycled holder may still
        // carry the previous message's state.
        if (hideProfile) {
            avatarView.hide()
            nameView.hide()
            timeView.hide()
        } else {
            avatarView.show()
            nameView.show()
            timeView.show()
        }

        avatarView.loadCircleImageWithDefaults(R.drawable.profile_default)
        nameView.text = "Mira"
        timeView.text = formatTime(dataMessage.time)

        val layoutManager = LinearLayoutManager(cardsRecyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        // The extra payload must parse as a JSON object whose "cards" entry is a JSONArray.
        // Otherwise the JSONObject constructor, get or the cast throws, and bind fails.
        val jsonObj = JSONObject(dataMessage.getExtraPayload())
        val jsonCards = jsonObj.get("cards") as JSONArray

        // A recycled holder must not keep the cards of a previous message
        cards.clear()
        for (i in 0 until jsonCards.length()) {
            cards.add(jsonCards.getString(i))
        }

        // A new layout manager is made on each bind, while the adapter and view pool stay the same
        // for the life of the holder.
        cardsRecyclerView.layoutManager = layoutManager
        cardsRecyclerView.adapter = adapter
        cardsRecyclerView.setHasFixedSize(true)
        cardsRecyclerView.setRecycledViewPool(recycledViewPool)

        // Each bind replaces the decoration, so lastItemPosition comes from this message,
        // e.g. 3 cards gives 2.
        if (cardsRecyclerView.itemDecorationCount > 0)
            cardsRecyclerView.removeItemDecorationAt(0)
        cardsRecyclerView.addItemDecoration(SpacingItemDecoration(lastPosition = jsonCards.length() - 1))

        // The listener is replaced on every bind so clicks go to the latest onCardClick. A null
        // callback turns clicks into no-ops.
        adapter.setOnItemClickListener {
            onCardClick?.invoke(it)
        }

        adapter.addMessages(cards)
    }

}
