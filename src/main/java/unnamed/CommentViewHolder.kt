/*
 * Binds one chat comment to a RecyclerView row, looking up its views and reading the screen width
 * once per holder. bind hides the avatar in both branches. For the comment equal to
 * ChatState.currentComment it also hides the message, sender and time, which leaves only the date
 * line; for any other comment it shows them. The date header is visible only when the caller
 * passes showDate.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qiscus.sdk.chat.core.data.model.QiscusComment
import id.co.sellara.mitsubishimotors.base.view.CircleImageView

class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val dateText: TextView = itemView.findViewById(R.id.date_text)
    private val avatarView: CircleImageView = itemView.findViewById(R.id.avatar_view)
    private val senderName: TextView = itemView.findViewById(R.id.sender_name)
    private val messageText: TextView = itemView.findViewById(R.id.message_text)
    private val timeText: TextView = itemView.findViewById(R.id.time_text)

    private val context: Context = itemView.context
    /**
     * This is read once at construction, so bound rows keep the width from when the holder was
     * created.
     */
    private val screenWidth: Int = context.getScreenWidth()

    fun bind(dataMessage: QiscusComment, showDate: Boolean) {
        if (dataMessage == ChatState.currentComment()) {
            avatarView.hide()
            messageText.hide()
            senderName.hide()
            timeText.hide()
        } else {
            avatarView.hide()
            messageText.show()
            senderName.show()
            timeText.show()
        }
        dateText.text = dataMessage.time.formatDay()
        if (showDate) dateText.show() else dateText.hide()
        senderName.text = dataMessage.username
        messageText.text = dataMessage.message
        // This caps the message width at five sixths of the screen using integer division: 1080 px
        // gives 1080 - 180 = 900.
        messageText.maxWidth = screenWidth - screenWidth / 6
        timeText.text = dataMessage.time.formatTime()
    }
}
