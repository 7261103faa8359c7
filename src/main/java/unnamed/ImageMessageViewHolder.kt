/*
 * Binds a chat comment that carries an image into a list row. The row shows an optional day
 * header, the sender name, the image and a time line. The image is loaded from the message text
 * once its file tags are stripped, and its width is capped relative to the screen.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qiscus.sdk.chat.core.data.model.QiscusComment

import id.co.sellara.mitsubishimotors.base.view.CircleImageView

class ImageMessageViewHolder(
    itemView: View
): RecyclerView.ViewHolder(itemView) {
    val timeText: TextView = itemView.findViewById(R.id.date)
    val avatarView: CircleImageView = itemView.findViewById(R.id.avatarView)
    val nameText: TextView = itemView.findViewById(R.id.nameText)
    val imageView: ImageView = itemView.findViewById(R.id.image)
    val dateText: TextView = itemView.findViewById(R.id.dateTime)
    val context = itemView.context
    /**
     * Read once per holder, so every bind reuses the same width.
     */
    val screenWidth = context.getScreenWidth()

    fun bind(dataMessage: QiscusComment, showDate: Boolean) {
        timeText.text = dataMessage.time.formatDay()

        // The day header appears only when the caller passes showDate.
        if (showDate) timeText.show() else timeText.hide()

        // Every bind hides the avatar.
        avatarView.hide()

        nameText.text = dataMessage.username
        imageView.loadImageWithDefaults(dataMessage.message.stripFileTags())

        // The cap keeps five sixths of the screen width, e.g. 1080 - 1080 / 6 = 900 pixels.
        imageView.maxWidth = screenWidth - screenWidth / 6
        dateText.text = dataMessage.time.formatTime()
    }
}
