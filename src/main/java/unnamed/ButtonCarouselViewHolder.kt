/*
 * Renders one chatbot message row that pairs an optional text bubble with a grid of reply buttons,
 * all built from the comment's extra payload JSON. bind reads the "buttons" array, and the first
 * element alone decides whether the grid uses two columns ("long") or three (anything else).
 * Visibility of the date header, avatar, sender and message follows the flags and whether the
 * message text is empty. Every button element's raw JSON text goes to a shared adapter, and that
 * adapter's clicks are forwarded to the caller's callback.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qiscus.sdk.chat.core.data.model.QiscusComment
import id.co.sellara.mitsubishimotors.base.view.CircleImageView
import org.json.JSONArray
import org.json.JSONObject

/**
 * The bubble and the button grid both take five sixths of the screen width, e.g. a 1080-pixel-wide
 * screen gives 1080 - 180 = 900.
 */
class ButtonCarouselViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var spanCount: Int = 0
    private val timeView: TextView = itemView.findViewById(R.id.textDate)
    private var layoutManager: GridLayoutManager? = null
    private val recycledViewPool = RecyclerView.RecycledViewPool()
    private val buttonsRecyclerView: RecyclerView = itemView.findViewById(R.id.recyclerButtons)
    private val avatarView: CircleImageView =  itemView.findViewById(R.id.imageAvatar)
    private val senderView: TextView =  itemView.findViewById(R.id.textSender)
    private val messageView: TextView =  itemView.findViewById(R.id.textMessage)
    private val footerTimeView: TextView =  itemView.findViewById(R.id.textTime)
    private val context: Context = itemView.context

    private var buttonType: String? = null
    private var payloadX: JSONObject? = null
    /**
     * Reused across binds, so it is cleared before each refill.
     */
    private val buttonItems = arrayListOf<String>()

    private val maxWidth = context.getScreenWidth()
    private val buttonAdapter = MessageAdapter()

    fun bind(dataMessage : QiscusComment, buttonCallback: ((JSONObject) -> Unit)?, showDate: Boolean, showMessage: Boolean) {
        val commentExtra = JSONObject(dataMessage.getExtraPayload())
        // Throws if "buttons" is absent or is not a JSON array, and get(0) below throws on an
        // empty array.
        val choices = commentExtra["buttons"]
        val buttons  = choices as JSONArray
        val buttonElem = buttons.get(0) as JSONObject
        val count = buttons.length()

        val type = buttonElem["type"].toString()
        val payload = buttonElem.get("payload")
        val payloadParsing = JSONObject(payload.toString())

        // A "link" first button is always laid out as "short". Otherwise the nested
        // payload.payload object is parsed, and its "buttonType" value is used only when that text
        // appears in the object. Any other case falls back to "short".
        buttonType = if (type.equals("link", ignoreCase = true)) "short" else {
            payloadX = JSONObject(payloadParsing["payload"].toString())
            if (payloadX.toString().contains("buttonType")) payloadX!!["buttonType"].toString() else  "short"
        }

        // For example, a first button with a "long" buttonType gives 2 columns, while "short" or
        // any other value gives 3.
        spanCount = when (buttonType) {
            "long" -> 2
            else -> 3
        }

        // A new grid manager is created on every bind so the column count matches this message's
        // button type.
        layoutManager = GridLayoutManager(buttonsRecyclerView.context, spanCount, GridLayoutManager.VERTICAL, false)

        val sequence = dataMessage.message.toString()
        val timestamp = dataMessage.time
        val timeString = timestamp.formatTime()

        // When the text is empty, sender, message and footer time are all hidden so only the
        // buttons show.
        if (sequence.isEmpty()) {
            senderView.hide()
            footerTimeView.hide()
            messageView.hide()
        } else {
            senderView.show()
            footerTimeView.show()
            messageView.show()
        }

        timeView.text = dataMessage.time.formatDay()
        when (showDate) {
            true -> timeView.show()
            else -> timeView.hide()
        }

        // When showMessage is true the avatar keeps its space but is not drawn, which keeps rows
        // aligned.
        when (showMessage) {
            true -> avatarView.makeInvisible()
            else -> avatarView.show()
        }

        avatarView.loadCircleImage(R.drawable.chatbotAvatar)

        senderView.text = "Mira"
        messageView.text = sequence
        messageView.maxWidth = maxWidth - (maxWidth / 6)
        buttonsRecyclerView.layoutParams.width = maxWidth - (maxWidth / 6)

        footerTimeView.text = timeString

        buttonsRecyclerView.layoutManager = layoutManager
        buttonsRecyclerView.adapter = buttonAdapter
        buttonsRecyclerView.setRecycledViewPool(recycledViewPool)

        // The listener is replaced on each bind, so clicks always reach the callback of the
        // message bound most recently.
        buttonAdapter.setOnItemClickListener { choiceResponse ->
            buttonCallback?.invoke(choiceResponse)
        }

        // Clearing first stops rebinding a recycled holder from appending to the previous
        // message's buttons.
        buttonItems.clear()
        for (index in 0 until count) {
            // getString returns each element's JSON text, and the adapter receives these strings
            // unparsed.
            buttonItems.add(buttons.getString(index))
        }

        buttonAdapter.addMessages(buttonItems)
    }
}
