/*
 * Holds the views of one chat text row and fills them in bind. Flags from the caller decide
 * visibility: deleted rows show only the status, rows from the same sender as the previous one
 * drop the avatar and name, and the date header appears only on request. The message text is
 * linkified and limited in width.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.Patterns
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qiscus.sdk.chat.core.data.model.QiscusComment

import id.co.sellara.mitsubishimotors.base.view.CircleImageView

class TextMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
    val dateHeaderView: TextView = itemView.findViewById(R.id.dateHeader)
    val statusView: TextView = itemView.findViewById(R.id.statusText)
    val avatarView: CircleImageView = itemView.findViewById(R.id.avatar)
    val nameView: TextView = itemView.findViewById(R.id.nameText)
    val messageView: TextView = itemView.findViewById(R.id.messageText)
    val timeView: TextView = itemView.findViewById(R.id.timeText)

    val context: Context get() = itemView.context
    /**
     * Computed once, when the holder is created, and reused on every bind.
     */
    val maxMessageWidth: Int = context.getScreenWidth()

    @SuppressLint("SetTextI18n")
    fun bind(
        dataMessage: QiscusComment,
        showDateHeader: Boolean,
        isDeleted: Boolean,
        isSameSender: Boolean
    ) {
        val day = dataMessage.time.formatDay()
        val time = dataMessage.time.formatTime()

        val text = dataMessage.message


        // Visibility for the deleted state is set first, and the sender check further down refines
        // it.
        if (isDeleted) {
            show(statusView)
            hide(nameView)
            hide(messageView)
            hide(timeView)
            hide(avatarView)
        } else {
            hide(statusView)
            show(nameView)
            show(messageView)
            show(timeView)
            show(avatarView)
        }

        // The day text is set even when the header is hidden.
        dateHeaderView.text = day
        if (showDateHeader) {
            show(dateHeaderView)
        } else {
            hide(dateHeaderView)
        }


        // This runs after the deleted-state block and decides the final avatar and name
        // visibility for messages that are not deleted.
        if (isDeleted) {
            // Deleted messages keep the avatar and name hidden.
        } else if (isSameSender) {
            makeInvisible(avatarView)
            hide(nameView)
        } else {
            show(avatarView)
            show(nameView)
        }

        avatarView.loadCircleImage(R.drawable.defaultAvatar)


        nameView.text = "Mira"


        messageView.text = text
        // The width is five sixths of the screen, using integer division: 1080 gives 1080 - 180 =
        // 900, and 1000 gives 1000 - 166 = 834.
        messageView.maxWidth = maxMessageWidth - maxMessageWidth / 6
        // This mask call runs first because addLinks with a mask clears existing URL spans; the
        // phone-pattern call then adds tel: links on top without removing these.
        Linkify.addLinks(messageView, Linkify.ALL)
        Linkify.addLinks(messageView, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter)
        // Without LinkMovementMethod the link spans would not respond to taps.
        messageView.movementMethod = LinkMovementMethod.getInstance()

        timeView.text = time
    }
}
