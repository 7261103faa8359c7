/*
 * Shows an incoming image message in a chat list row. The constructor looks up the row's views and
 * the screen width once, and each later bind only fills them from the given QiscusComment. The
 * caller works out both showDate and hideAvatar from the neighbouring rows, and this holder only
 * applies them.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qiscus.sdk.chat.core.data.model.QiscusComment

import id.co.sellara.mitsubishimotors.base.view.CircleImageView

/** A picture someone else sent (left side): day header, the assistant's avatar unless the row below is the same sender's, the picture, the time. */
class ChatImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val dayText: TextView = itemView.findViewById(R.id.date)
    private val avatarView: CircleImageView = itemView.findViewById(R.id.avatarView)
    private val nameText: TextView = itemView.findViewById(R.id.nameText)
    private val imageView: ImageView = itemView.findViewById(R.id.image)
    private val timeText: TextView = itemView.findViewById(R.id.dateTime)
    /**
     * Read once per holder, so every later bind reuses the same width instead of querying the
     * context again.
     */
    private val screenWidth = itemView.context.getScreenWidth()

    fun bind(dataMessage: QiscusComment, showDate: Boolean, hideAvatar: Boolean) {
        dayText.text = dataMessage.time.formatDay()
        // The day text is set even when the header is hidden, so a recycled row never keeps a
        // previous message's day.
        if (showDate) dayText.show() else dayText.hide()

        if (hideAvatar) avatarView.invisible() else avatarView.show()
        // The avatar image is loaded even while it is hidden, so showing it again needs no reload.
        avatarView.loadCircleImageWithDefaults(R.drawable.ic_bot_avatar)

        nameText.text = dataMessage.username
        imageView.loadImageWithDefaults(dataMessage.message.stripFileTags())
        // Integer division keeps five sixths of the screen width, so a 1080 px screen gives 1080 -
        // 180 = 900 px.
        imageView.maxWidth = screenWidth - screenWidth / 6
        timeText.text = dataMessage.time.formatTime()
    }
}
