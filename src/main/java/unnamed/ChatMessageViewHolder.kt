/*
 * Binds one chat comment into a row by splitting its raw message string three ways. The text
 * before " - " becomes the visible body, the coordinates after "q=" become a static map image URL,
 * and the part from "http" onward goes to the click callback. The container width comes from the
 * screen width, read once per holder. The caller's flags decide whether the date and avatar are
 * visible.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.qiscus.sdk.chat.core.data.model.QiscusComment
import id.co.sellara.mitsubishimotors.base.view.CircleImageView

internal class ChatMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val context: Context = itemView.context
    private val dateText = itemView.findViewById<TextView>(R.id.dateText)
    private val avatar = itemView.findViewById<CircleImageView>(R.id.avatar)
    private val nameText = itemView.findViewById<TextView>(R.id.nameText)
    private val image = itemView.findViewById<ImageView>(R.id.image)
    private val timeText = itemView.findViewById<TextView>(R.id.timeText)
    private val messageText = itemView.findViewById<TextView>(R.id.messageText)
    private val container = itemView.findViewById<ConstraintLayout>(R.id.container)

    /**
     * Read once when the holder is created; every later bind reuses it to size the container.
     */
    private val screenWidth = context.getScreenWidth()

    /**
     * The holder keeps no grouping state, since showDate and hideAvatar come from the caller; a
     * null onTextClick makes a click do nothing.
     */
    fun bind(dataMessage : QiscusComment, showDate : Boolean, hideAvatar : Boolean, onTextClick : ((String) -> Unit)?) {
        dateText.text = formatDay(dataMessage.time)
        if (showDate) dateText.show()
        else dateText.hide()

        messageText.text = extractMessageBody(dataMessage.message)

        if (extractMessageBody(dataMessage.message) == " ")
            messageText.hide()
        else
            messageText.show()

        if (hideAvatar)
            avatar.invisible()
        else
            avatar.show()

        avatar.loadCircleImageWithDefaults(R.drawable.newdummyprofileimage)
        nameText.text = "Mira"

        image.loadImageWithDefaults(buildMapUrl(dataMessage.message))
        timeText.text = formatTime(dataMessage.time)
        val param = container.layoutParams
        // Five sixths of the screen with integer division, e.g. 1080 - 1080/6 = 1080 - 180 = 900
        // px.
        param.width = screenWidth - (screenWidth / 6)

        // A new listener is set on every bind and replaces the previous item's one, so a recycled
        // row always reports its current message.
        container.setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View?) {
                onTextClick?.invoke(extractTextBeforeLink(dataMessage.message))
            }
        })
    }

    // Keeps the text before the first " - ".
    private fun extractMessageBody(data : String) : String {
        val str = data
        val index = str.indexOf(" - ")
        if (index < 0) return str
        return str.removeRange(index, data.length)
    }

    // Drops the text before the first "http".
    private fun extractTextBeforeLink(data : String) : String {
        val str = data
        val index = str.indexOf("http")
        if (index < 0) return str
        return str.removeRange(0, index)
    }

    // The text after "q=" holds "latitude,longitude".
    private fun buildMapUrl(data : String) : String {
        val str = data
        val index = str.indexOf("q=")
        // Adding 2 skips the two characters of "q=", so "...?q=-6.2,106.8" leaves "-6.2,106.8",
        // which splits into latitude "-6.2" and longitude "106.8".
        val abc = str.removeRange(0, index +2)
        val urlData = abc.split(",")
        // Text with no comma yields an empty URL for the image loader.
        if (urlData.size < 2) return ""
        val latitude = urlData[0]
        val longitude = urlData[1]
        return buildMapStaticUrl(latitude, longitude, context)
    }
}
