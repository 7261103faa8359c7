/*
 * Binds one location message into a chat row: a date header, a label, a static map picture built
 * from the coordinates, the time, and a throttled tap that passes the link on.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.qiscus.sdk.chat.core.data.model.QiscusComment

/**
 * A location the user sent (right side). The message reads "name - address\nlink?q=lat,lng": the text before " - " is
 * shown over a map picture of the point, and a tap hands the link on.
 */
class LocationMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val context = itemView.context
    private val dateText = itemView.findViewById<TextView>(R.id.dateText)
    private val image = itemView.findViewById<ImageView>(R.id.image)
    private val timeText = itemView.findViewById<TextView>(R.id.timeText)
    private val messageText = itemView.findViewById<TextView>(R.id.messageText)
    private val container = itemView.findViewById<ConstraintLayout>(R.id.container)
    private val screenWidth = context.getScreenWidth()

    fun bind(dataMessage: QiscusComment, showDate: Boolean, onTextClick: ((String) -> Unit)?) {
        dateText.text = formatDay(dataMessage.time)
        if (showDate) dateText.show() else dateText.hide()

        val message = dataMessage.message
        // Without " - " the whole message becomes the label.
        val body = message.substringBefore(" - ")
        messageText.text = body
        if (body == " ") messageText.hide() else messageText.show()

        val point = message.substringAfter("q=", "").split(",")
        image.loadImageWithDefaults(if (point.size < 2) "" else buildMapStaticUrl(point[0], point[1], context))
        timeText.text = formatTime(dataMessage.time)

        // The bubble takes five sixths of the screen width: a screen 1080 px wide gives 1080 - 180
        // = 900.
        container.layoutParams.width = screenWidth - screenWidth / 6
        container.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                // The text from the first "http" onward is passed. With no "http", the whole
                // message is passed.
                val index = message.indexOf("http")
                onTextClick?.invoke(if (index < 0) message else message.substring(index))
            }
        })
    }
}
